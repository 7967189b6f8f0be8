/*
 * Runs the capture-to-submit flow for one card step: camera results come in through
 * onRecordFinish, album picks through onLocalPicSelected and handlePicUri, and both end in
 * showConfirmResultView, which crops and shows the picture and starts an upload. uploadFile
 * prepends the keeperId bytes to the video once, records MD5s and builds the upload params; upload
 * sends them and retries, then hands the response's data JSON to the confirm screen's callback.
 * The response code then picks the next screen: submit enabled, missing fields, registration
 * blocked, or the X1 vehicle-model check. The fields uploadOk, fileMd5 and retryCount carry state
 * between these calls, and onUploadOk ends the step, fetching OCR results through doLast when this
 * is the last task.
 */
package com.didi.safety.god2020.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.didi.safety.god.R;
import com.didi.safety.god.http.AbsRpcCallback;
import com.didi.safety.god.http.Card;
import com.didi.safety.god.http.SafetyHttp;
import com.didi.safety.god.http.SafetyResponse2;
import com.didi.safety.god.http.SafetyTraceEventHandler;
import com.didi.safety.god.http.UploadResp2;
import com.didi.safety.god.http.VinAnalizeResp2;
import com.didi.safety.god.http.X1RuleCheckResp2;
import com.didi.safety.god.manager.GodManager;
import com.didi.safety.god.manager.SafetyGod;
import com.didi.safety.god.task.TaskType;
import com.didi.safety.god.ui.DetectionErrorFragment;
import com.didi.safety.god.ui.GLSurfaceRecorder;
import com.didi.safety.god.ui.ImageDetector;
import com.didi.safety.god.ui.UploadFailedFragment;
import com.didi.safety.god.ui.ZoomInImageFragment;
import com.didi.safety.god.util.BitmapUtils;
import com.didi.safety.god.util.ExifUtils;
import com.didi.safety.god.util.FileUtils;
import com.didi.safety.god.util.GsonUtils;
import com.didi.safety.god.util.LabelUtils;
import com.didi.safety.god.util.LogUtils;
import com.didi.safety.god.util.UIHandler;
import com.didi.safety.god2020.network.GodApi;
import com.didi.safety.god2020.ui.RegisterFailedFragment;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.view.dialog.ProgressDialogFragment;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IDDetectionTask extends DetectionTask {

    /**
     * Kept as a FragmentActivity so the class can reach the support fragment manager for every
     * overlay and dialog it shows.
     */
    private FragmentActivity activity;

    /**
     * Set only from the upload response (code 100000) and reset to false each time the confirm
     * screen is built; while true, the confirm button finishes the step with no new upload.
     */
    private boolean uploadOk;

    /**
     * MD5 of the video after the key bytes were prepended; sent as videoMd5 and also acts as a
     * flag so the prepend runs at most once per confirm screen, because a second pass would
     * prepend the key again.
     */
    private String fileMd5;

    private Logger logger = LoggerFactory.getLogger("SafetyGod");

    /**
     * Retry counter for upload attempts, shared by network failures and bad response codes;
     * nothing in this class resets it, so the three-retry budget covers the whole task, not each
     * upload.
     */
    private int retryCount;

    /**
     * Counts clicks of the first X1 button; handleX1Label sets it back to 0 each time it runs.
     */
    private int x1Step;

    public IDDetectionTask(FragmentActivity activity, View previewLayout, View cameraLayout, GLSurfaceRecorder recorder, Card card) {
        super(activity, previewLayout, cameraLayout, recorder, card);
        this.activity = activity;
    }

    /**
     * Shows the blocking registration-failed overlay; its runnable sends the user back to capture,
     * logging recapture code 4 with the body text as errMsg.
     */
    private void showRegisterFailedFragment(String title, final String body) {
        RegisterFailedFragment fragment = RegisterFailedFragment.newInstance(title, body);
        fragment.setRunnable(new Runnable() {
            @Override
            public void run() {
                recaptureBtnClicked(4, body);
            }
        });
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.detection_fragment_container, fragment);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction go through even after the activity saved
        // its state, which can happen here because this is reached from network callbacks.
        ft.commitAllowingStateLoss();

        logRegisterFailedEvent(body);
    }

    /**
     * Every trace event in this class carries collectType = card name so events can be grouped by
     * card; this one also records the blocking message.
     */
    private void logRegisterFailedEvent(String errMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "REGISTERFAIL");
        params.put("errMsg", errMsg);
        params.put("collectType", card.getCardName());
        SafetyTraceEventHandler.trace(params);
    }

    /**
     * 将识别出来的图片和视频效果展示给用户，并提交到服务器
     */
    private void showConfirmResultView(final GLSurfaceRecorder.PicInfo picInfo, final GLSurfaceRecorder.VideoInfo videoInfo, ImageDetector.DetectionResult result) {
       // Advances the parent flow to the upload step before the confirm layout replaces the
       // activity content.
       moveToUploadStep();
        final View confirmResultView = activity.getLayoutInflater().inflate(R.layout.safety_detection_result2020, null);
        View backLayout = confirmResultView.findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        ImageView iv = confirmResultView.findViewById(R.id.card_result_img);
        TextView cardImgZoomIn = confirmResultView.findViewById(R.id.img_zoom_in_tv);
        final TextView confirmTitleTv = confirmResultView.findViewById(R.id.card_confirm_title);
        final String imgPath = picInfo.path.getAbsolutePath();
        // The full-size saved picture is decoded here; for camera captures the x1/y1/x2/y2 box
        // marks the detected card within it.
        final Bitmap srcBitmap = BitmapFactory.decodeFile(imgPath);
        Bitmap cutBitmap = srcBitmap;
        if(picInfo.isXYValid()){
            try{
                // Crops to the detected box, e.g. x1=100, y1=50, x2=500, y2=300 gives a 400 by 250
                // bitmap at (100,50); if the box runs past the bitmap createBitmap throws, and
                // cutBitmap stays the uncropped source.
                cutBitmap = Bitmap.createBitmap(srcBitmap, picInfo.x1, picInfo.y1, picInfo.x2 - picInfo.x1, picInfo.y2 - picInfo.y1);
                cutBitmap = cutBitmap == null ? srcBitmap : cutBitmap;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        iv.setImageBitmap(cutBitmap);
        // The source is recycled only when a separate crop exists, since otherwise the ImageView
        // is still drawing it; the zoom view reuses the same cropped bitmap.
        if(srcBitmap!=cutBitmap){
            srcBitmap.recycle();
        }

        final Bitmap finalShow = cutBitmap;
        View parentView = (View) cardImgZoomIn.getParent();
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logZoomInImageEvent();
                ZoomInImageFragment fragment = ZoomInImageFragment.newInstance(imgPath);
                fragment.setBitmap(finalShow);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.detection_fragment_container, fragment);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });

        final Button confirmBtn = confirmResultView.findViewById(R.id.card_confirm_tv);
        // Receives the data JSON that upload passes on when the API accepted the request; the code
        // inside chooses how the confirm screen changes.
        final RpcService.Callback<Object> callback = new RpcService.Callback<Object>() {

            @Override
            public void onSuccess(Object value) {
                LogUtils.d("upload resp callback, value===" + value);
                try {
                    JSONObject result = (JSONObject) value;
                    if (result == null) {
                        LogUtils.e("upload resp data is null!!!");
                        return;
                    }
                    int code = result.optInt("code");
                    // 100000 means the server accepted the files; the flag lets the confirm button
                    // skip a second upload.
                    uploadOk = code == 100000;
                    result.optString("message");
                    // The nested "result" string is parsed separately; if it is missing, no later
                    // branch runs, so codes like 100004 with no result leave the screen unchanged.
                    UploadResp2 resp = GsonUtils.fromJson(result.optString("result"), UploadResp2.class);
                    if (resp == null) {
                        LogUtils.e("upload resp data.result is null!!!");
                        return;
                    }
                    if(uploadOk){
                        LogUtils.d("uploaded img===" + resp.img + ", video=" + resp.video);
                    }
                    // Help link visibility comes from the server; clicking it opens customer
                    // service, closes the flow and reports code 101 with the missing OCR fields.
                    boolean showHelp = resp.showHelp;
                    TextView helpTv = confirmResultView.findViewById(R.id.help_tv);
                    helpTv.setVisibility(showHelp ? View.VISIBLE : View.INVISIBLE);
                    if (showHelp) {
                        logBtnRelatedEvent("CALLCUSTOMER");
                        helpTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logBtnRelatedEvent("CLICKCALLCUSTOMER");
                                SafetyGod.openCustomerService();
                                activity.finish();
                                GodManager.getInstance().callbackOut(101, "ocr字段缺失", resp.fieldMiss);
                            }
                        });
                    }
                    // 100004: recognition incomplete; the normal result panel is swapped for one
                    // with the server's HTML tips, a skip button that ends the flow with code 101,
                    // and a recapture button (recapture code 3).
                    if (code == 100004) {
                        //识别未完成
                        String unCompletedTips = resp.bugFieldTips;
                        confirmResultView.findViewById(R.id.result_normal_container).setVisibility(View.GONE);
                        confirmResultView.findViewById(R.id.result_not_completed_container).setVisibility(View.VISIBLE);
                        confirmTitleTv.setText(R.string.safety_god_detect_result_confirm_text_not_completed);
                        TextView tv = (TextView) confirmResultView.findViewById(R.id.result_not_completed_tv);
                        tv.setText(Html.fromHtml(unCompletedTips));

                        logBtnRelatedEvent("SKIP");
                        View skipBtn = confirmResultView.findViewById(R.id.skip_btn);
                        skipBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logBtnRelatedEvent("CLICKSKIP");
                                activity.finish();
                                GodManager.getInstance().callbackOut(101, "ocr字段缺失", resp.fieldMiss);
                            }
                        });

                        View recaptureBtn = confirmResultView.findViewById(R.id.recapture_btn);
                        recaptureBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recaptureBtnClicked(3);
                            }
                        });
                    } else if (code == 100005) {
                        //业务被拦截  弹层
                        showRegisterFailedFragment(resp.title, resp.body);
                    } else if (code == 100006){
                        //车型认证，x1车注册验证判断
                        confirmTitleTv.setText(R.string.safety_god_detect_result_confirm_text_x1);
                        if(LabelUtils.isX1Label(label)){
                            confirmResultView.findViewById(R.id.result_normal_container).setVisibility(View.GONE);
                            ViewGroup container = confirmResultView.findViewById(R.id.result_not_completed_container);
                            container.setVisibility(View.VISIBLE);
                            handleX1Label(confirmTitleTv, container, resp, picInfo, videoInfo);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logStackTrace(e);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtils.d("upload fail, msg===" + e.getMessage());
            }
        };

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logBtnRelatedEvent("SUBMIT");
                // A second click after a successful upload reuses that result; otherwise the
                // upload is retried with the same callback.
                if (uploadOk) {//2次复用
                    onUploadOk(picInfo, videoInfo);
                } else {
                    uploadFile(picInfo, videoInfo == null ? null : videoInfo.getVideoFile(), callback);
                }

            }
        });
        Button redetectBtn = confirmResultView.findViewById(R.id.card_confirm_redetect_btn);
        // The redetect button text differs for album picks, where recapture means choosing another
        // picture rather than reopening the camera.
        redetectBtn.setText(fromLocalAlbum ? R.string.safety_god_redetect_btn_text2 : R.string.safety_god_redetect_btn_text);
        redetectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recaptureBtnClicked(2);
            }
        });
        activity.setContentView(confirmResultView);

        // Reset per confirm screen so a new capture is never treated as already uploaded and its
        // video gets the key prepended again.
        uploadOk = false;
        fileMd5 = null;
        // The confirm button stays inert for 300 ms, then the upload starts on its own; clicking
        // before that would start a second, parallel upload.
        confirmBtn.setClickable(false);
        UIHandler.postDelayed(300L, new Runnable() {
            @Override
            public void run() {
                confirmBtn.setClickable(true);
                //进入确认页面后上传图片和视频
                uploadFile(picInfo, videoInfo == null ? null : videoInfo.getVideoFile(), callback);
            }
        });
    }

    /**
     * Ends a successful step: for the last task doLast fetches OCR results in the background, the
     * local picture and video are deleted, and the listener hears onComplete on the UI thread.
     */
    private void onUploadOk(GLSurfaceRecorder.PicInfo picInfo, GLSurfaceRecorder.VideoInfo videoInfo) {
        ToastHelper.showShortCompleted(activity, R.string.safety_upload_success);
        if(isLast()){
            doLast();
        }
        if (videoInfo != null) {
            File videoFile = videoInfo.getVideoFile();
            if (videoFile.exists()) {
                boolean ok = videoFile.delete();
                logger.debug(videoFile.getAbsolutePath() + " delete ok? " + ok);
            }
        }
        if (picInfo.path.exists()) {
            boolean ok = picInfo.path.delete();
            logger.debug(picInfo.path.getAbsolutePath() + " delete ok? " + ok);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getTaskListener() != null) {
                    getTaskListener().onComplete();
                }
            }
        });
    }

    /**
     * Reuses the "not completed" panel's two buttons for the X1 model check: the left one re-reads
     * the model from the VIN, the right one submits brandId and seriesId for the rule check.
     */
    private void handleX1Label(final TextView confirmTitleTv, ViewGroup container, final UploadResp2 resp, final GLSurfaceRecorder.PicInfo picInfo, final GLSurfaceRecorder.VideoInfo videoInfo){
        final Button leftBtn = container.findViewById(R.id.skip_btn);
        leftBtn.setText(R.string.safety_god_x1_btn_text_step0);
        leftBtn.setTextSize(15);
        final Button rightBtn = container.findViewById(R.id.recapture_btn);
        rightBtn.setText(R.string.safety_god_x1_right_btn_text);
        rightBtn.setTextSize(15);

        final TextView tv = (TextView) container.findViewById(R.id.result_not_completed_tv);
        // carInfo is server HTML describing the detected vehicle; Html.fromHtml renders its markup
        // in the TextView.
        tv.setText(Html.fromHtml(resp.carInfo));

        x1Step = 0;

        // One progress dialog serves both buttons; each request dismisses it on success and on
        // failure.
        final ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setContent(activity.getString(R.string.safety_god_upload_file_text), false);

        logBtnRelatedEvent("REGETVIN");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show(activity.getSupportFragmentManager(), "loading");
                logBtnRelatedEvent("CLICKREGETVIN");
                x1Step++;
                // The VIN analysis may return a corrected brand and series; they are written into
                // resp so a later click on the right button checks the updated model instead of
                // the one from upload.
                GodApi.getInstance().vinAnalize2(resp.vin, new AbsRpcCallback<SafetyResponse2<VinAnalizeResp2>, VinAnalizeResp2>() {
                    @Override
                    public void onBizOk(VinAnalizeResp2 respResult) {
                        dialog.dismiss();
                        leftBtn.setText(R.string.safety_god_x1_btn_text_step1);
                        // After one successful VIN lookup the left button turns into a recapture
                        // button (recapture code 5), so the lookup runs at most once per success.
                        leftBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recaptureBtnClicked(5);
                            }
                        });
                        if(respResult != null){
                            if(!TextUtils.isEmpty(respResult.carInfo)){
                                tv.setText(Html.fromHtml(respResult.carInfo));
                            }
                            resp.brandId = respResult.brandId;
                            resp.seriesId = respResult.seriesId;
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        dialog.dismiss();
                    }
                });
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show(activity.getSupportFragmentManager(), "loading");
                logBtnRelatedEvent("SUBMIT");
                // Sends whatever brandId and seriesId resp holds now: from the upload response, or
                // from the VIN lookup if it succeeded first.
                GodApi.getInstance().x1RuleCheck(resp.brandId, resp.seriesId, new AbsRpcCallback<SafetyResponse2<X1RuleCheckResp2>, X1RuleCheckResp2>() {
                    @Override
                    public void onBizOk(X1RuleCheckResp2 respResult) {
                        dialog.dismiss();
                        // A passing rule check ends the step like a plain successful upload.
                        onUploadOk(picInfo, videoInfo);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.d("x1RuleCheck onFailed, code===" + code + ", msg=" + msg);
                        dialog.dismiss();
                        String title = respResult == null ? "" : respResult.title;
                        String body = respResult == null ? "" : respResult.body;
                        LogUtils.d("x1RuleCheck, title===" + title + ", body=" + body);
                        /**
                         *  （1）车型号错误，申诉
                         * （2）车型号错误，换车注册
                         * （3）不允许注册，租车/购车加盟
                         */
                        if(code == 100009){
                            confirmTitleTv.setText(title);
                            tv.setText(Html.fromHtml(body));
                            leftBtn.setText("换车注册");
                            leftBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logBtnRelatedEvent("CHANGECAR");
                                    activity.finish();
                                    GodManager.getInstance().callbackOut(104, "车型不符合规则，换车注册");
                                }
                            });
                            rightBtn.setText(R.string.safety_god_redetect_btn_text);
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    recaptureBtnClicked(6);
                                }
                            });
                        } else if(code == 100010){
                            confirmTitleTv.setText(title);
                            tv.setText(Html.fromHtml(body));
                            leftBtn.setText(R.string.safety_god_redetect_btn_text);
                            leftBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    recaptureBtnClicked(7);
                                }
                            });
                            rightBtn.setText("继续注册");
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logBtnRelatedEvent("CARAPPEALING");
                                    activity.finish();
                                    GodManager.getInstance().callbackOut(105, "车型申诉中");
                                }
                            });
                        } else if(code == 100011){
                            confirmTitleTv.setText(title);
                            tv.setText(Html.fromHtml(body));
                            leftBtn.setText(R.string.safety_god_redetect_btn_text);
                            leftBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    recaptureBtnClicked(8);
                                }
                            });
                            rightBtn.setText("租车/购车加盟");
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logBtnRelatedEvent("RENTCAR");
                                    SafetyGod.openUrl(respResult.rentCarUrl);
                                    activity.finish();
                                    GodManager.getInstance().callbackOut(106, "暂不支持公司车辆");
                                }
                            });
                        } else if(code == 100008){
                            showRegisterFailedFragment(title, body);
                        }
                    }
                });
            }
        });
    }

    /**
     * Recapture codes logged here: 2 redetect button, 3 from the incomplete-fields panel, 5 to 8
     * from the X1 panel; the camera is closed first, then album picks restart the whole flow while
     * camera captures restart detection.
     */
    private void recaptureBtnClicked(int code) {
        logRecaptureEvent(code, "");
        closeCamera();
        if (fromLocalAlbum) {
            restartFromBeginning();
        } else {
            startDetection();
        }
    }

    /**
     * Same as the one-argument form, but also logs the message that caused the recapture (used by
     * the registration-failed overlay).
     */
    private void recaptureBtnClicked(int code, String errMsg) {
        logRecaptureEvent(code, errMsg);
        closeCamera();
        if (fromLocalAlbum) {
            restartFromBeginning();
        } else {
            startDetection();
        }
    }

    private void logBtnRelatedEvent(String cmd){
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", cmd);
        params.put("collectType", card.getCardName());
        SafetyTraceEventHandler.trace(params);
    }

    /**
     * errMsg is added only when non-empty, so plain recaptures log just cmd, code and collectType.
     */
    private void logRecaptureEvent(int code, String errMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "RECAPTURE");
        params.put("code", code);
        if (!TextUtils.isEmpty(errMsg)) {
            params.put("errMsg", errMsg);
        }
        params.put("collectType", card.getCardName());
        SafetyTraceEventHandler.trace(params);
    }

    private void logZoomInImageEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "ZOOMINIMAGE");
        params.put("collectType", card.getCardName());
        SafetyTraceEventHandler.trace(params);
    }

    @Override
    public void onLocalPicSelected(final Uri uri) {
        super.onLocalPicSelected(uri);
        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setContent("上传中…", false);
        progressDialogFragment.setIndeterminateDrawable(R.drawable.safety_god_local_pic_loading_drawable);
        progressDialogFragment.show(activity.getSupportFragmentManager(), "progress");
        //handle exif & determin the type in fact
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                handlePicUri(uri);
                progressDialogFragment.dismiss();
            }
        });
    }

    /**
     * Turns an album picture into the same confirm flow as a camera capture, but only after the
     * on-device detector accepts it.
     */
    private void handlePicUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsIn = activity.getContentResolver().openInputStream(uri);
            // Bounds-only pass: reads the image size without allocating pixels so the sample size
            // can be chosen; the stream is opened twice because this pass consumes the first one.
            BitmapFactory.decodeStream(boundsIn, null, options);
            FileUtils.closeQuietly(boundsIn);
            // Picks a power-of-two-style downscale aimed at 1280 by 720, keeping large photos from
            // filling memory before detection.
            options.inSampleSize = BitmapUtils.calculateInSampleSize2(options, 1280, 720);
            options.inJustDecodeBounds = false;
            InputStream decodeIn = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(decodeIn, null,
                    options);
            FileUtils.closeQuietly(decodeIn);
            if (bitmap == null) {
                LogUtils.e("bitmap is null after decodeStream!!!");
                return;
            }

            int exifDegree = ExifUtils.getExifOrientation(activity, uri);
            LogUtils.d("local album pic degree===" + exifDegree);
            //按Exif方向旋转图片
            if (exifDegree != 0) {
                // Rotating by the EXIF angle makes the detector see the picture upright; width and
                // height are read afterwards so they match the rotated bytes.
                bitmap = BitmapUtils.rotateBitmap(bitmap, exifDegree);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            byte[] data = BitmapUtils.toBytes(bitmap);
            ImageDetector.DetectionInfo info = GodManager.getInstance().detect(data, width, height);

            // Rejected when the detector returns nothing or its score is below the configured
            // dectConf threshold; for a threshold of 0.6, a score of 0.55 shows the wrong-card
            // message.
            if (info == null || info.score < GodManager.getInstance().getConfig().dectConf) {
                handleLocalPicError(activity.getString(R.string.safety_god_detection_error_msg, cardDesc));
            } else {
                // A confident detection of a different card type also gets the wrong-card message.
                if (info.label != label) {
                    handleLocalPicError(activity.getString(R.string.safety_god_detection_error_msg, cardDesc));
                } else if (LabelUtils.isQualitySupportedLabel(label)) {
                    // For labels with quality checks, bScore is tested before rScore, so bScore
                    // 0.7 and rScore 0.9 show only the _b message; exactly 0.5 passes both.
                    if (info.bScore > 0.5f) {
                        handleLocalPicError(activity.getString(R.string.safety_god_dialog_msg_no_good_quality_b));
                    } else if (info.rScore > 0.5f) {
                        handleLocalPicError(activity.getString(R.string.safety_god_dialog_msg_no_good_quality_r));
                    } else {
                        // Album pictures have no video, so showConfirmResultView gets null and the
                        // upload sends only the picture.
                        showConfirmResultView(newLocalPicInfo(info, bitmap), null, ImageDetector.DetectionResult.SUCCESS);
                    }
                } else {
                    showConfirmResultView(newLocalPicInfo(info, bitmap), null, ImageDetector.DetectionResult.SUCCESS);
                }
            }
        } catch (Exception e) {
            LogUtils.logStackTrace(e);
        }
    }

    /**
     * Marks the frame red, shows the album-variant error overlay and traces LOCALPIC with code 2
     * and the shown message.
     */
    private void handleLocalPicError(String errMsg) {
        changeToRedErrorRect();
        DetectionErrorFragment fragment = DetectionErrorFragment.newInstanceForLocalPic(errMsg);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.detection_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "LOCALPIC");
        params.put("collectType", card.getCardName());
        params.put("errMsg", errMsg);
        params.put("code", 2);
        SafetyTraceEventHandler.trace(params);
    }

    @Override
    public void onDetectWrongLabel() {
        super.onDetectWrongLabel();
        changeToRedErrorRect();
        DetectionErrorFragment fragment = DetectionErrorFragment.newInstance(
                "C1".equals(card.getCardName()) ? activity.getString(R.string.safety_god_detection_error_msg_car) :
                        activity.getString(R.string.safety_god_detection_error_msg, cardDesc));
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.detection_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "COLLPIC");
        params.put("collectType", card.getCardName());
        params.put("errMsg", "detect wrong label");
        params.put("code", 4);
        SafetyTraceEventHandler.trace(params);
    }

    @Override
    public void onDetectNoGoodQuality(int noGoodQType) {
        super.onDetectNoGoodQuality(noGoodQType);
        changeToRedErrorRect();
        stopRecognizeAnimations();
        // Label 8 has its own pair of quality messages; in both pairs noGoodQType 1 chooses the
        // first message and any other value the second. Trace code 3 records the type.
        DetectionErrorFragment fragment = DetectionErrorFragment.newInstance(label == 8 ?
                activity.getString(noGoodQType == 1 ? R.string.safety_god_dialog_msg_no_good_quality_c1_nocar_noopendoor :
                        R.string.safety_god_dialog_msg_no_good_quality_c1_r) :
                activity.getString(noGoodQType == 1 ? R.string.safety_god_dialog_msg_no_good_quality_b :
                        R.string.safety_god_dialog_msg_no_good_quality_r));
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.detection_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "COLLPIC");
        params.put("collectType", card.getCardName());
        params.put("errMsg", "no good quality," + noGoodQType);
        params.put("code", 3);
        SafetyTraceEventHandler.trace(params);
    }

    @Override
    public void onFinalInfoWithWrongPosSize(int distance, boolean posValid) {
        changeToRedErrorRect();
        stopRecognizeAnimations();
        // distance 1 means too far, any other positive value too close, and zero or below means
        // the card is not centered; the chosen text is both shown and traced with code 5.
        int tip = distance > 0 ? (
                distance == 1 ? R.string.safety_god_detection_dis_too_far :
                        R.string.safety_god_detection_dis_too_close
        ) : R.string.safety_god_detection_pos_not_centered;
        String errMsg = activity.getString(tip);
        DetectionErrorFragment fragment = DetectionErrorFragment.newInstance(errMsg);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.detection_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "COLLPIC");
        params.put("collectType", card.getCardName());
        params.put("errMsg", errMsg);
        params.put("code", 5);
        SafetyTraceEventHandler.trace(params);
    }

    @Override
    public void onRecordFinish(final GLSurfaceRecorder.PicInfo picInfo, final GLSurfaceRecorder.VideoInfo videoInfo, final ImageDetector.DetectionResult result) {
        logger.debug("record finish, result = " + result + ", picInfo=" + picInfo + ", videoInfo=" + videoInfo);
        stopRecognizeAnimations();
        // Results that arrive while the activity is closing are dropped so no confirm view is
        // built on a finishing activity.
        if(activity.isFinishing()){
            LogUtils.d("activity is finishing, ignore===");
            return ;
        }
        if (result == ImageDetector.DetectionResult.SUCCESS) {
            // A successful result moves on only when both the picture and the video exist;
            // otherwise nothing happens.
            if(picInfo != null && videoInfo != null){
                //show result confirm layout
                Map<String, Object> params = new HashMap<>();
                params.put("cmd", "COLLVID");
                params.put("collectType", card.getCardName());
                params.put("code", 1);
                File videoFile = videoInfo.getVideoFile();
                // This MD5 and length describe the video before uploadFile prepends the key, so
                // the COLLVID trace can be matched to origMd5 in the later VIDMD5 trace.
                String md5 = FileUtils.fileToMD5(videoFile);
                long len = videoFile.length();
                params.put("info", md5 + ", " + len);
                params.put("picInfo", picInfo.getStatsInfo());
                LogUtils.i("COLLVID origMd5===" + md5 + ", len=" + len);
                SafetyTraceEventHandler.trace(params, activity);
                // Hops to the UI thread because showConfirmResultView inflates views and replaces
                // the activity content.
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                showConfirmResultView(picInfo, videoInfo, result);
                            }
                        }
                );
            }

        } else if (result == ImageDetector.DetectionResult.TIMEOUT) {
            // On timeout the capture is restarted, then the timeout is traced with the card's name
            // and image description.
            recordAndCapture();
            logDetectTimeoutEvent();
        }
    }

    public static void main(String[] args) {
        File file = new File("/Users/sample/Downloads/111.mp4");
        String str = "00000000-0000-0000-0000-000000000000";
        byte[] keyBytes = str.getBytes(Charset.forName("UTF-8"));
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file.getAbsolutePath(), "rws");
            int len = (int) f.length();

            byte[] content = new byte[len];
            f.read(content, 0, len);
            //file new length=keyBytes.length + content.length
            f.seek(0);
            f.write(keyBytes);
            f.seek(keyBytes.length);
            f.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(f);
        }
        System.out.println("md5===" + FileUtils.fileToMD5(file));
    }

    private void logDetectTimeoutEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "PICTIMEOUT");
        params.put("collectType", card.getCardName());
        params.put("cardName", card.getCardName());
        params.put("cardImgDesc", card.getCardImgDesc());
        SafetyTraceEventHandler.trace(params);
    }

    /**
     * Runs only for the last task after its upload: asks the server for OCR results, then leaves
     * the activity and reports the outcome; GETOCR traces use code 1 for success, 2 for a bad code
     * or unreadable JSON, 3 for a network failure.
     */
    private void doLast() {
        String[] arr = TaskType.getTaskArray().split(",");
        // split drops trailing empty strings, so a task list made only of commas yields no
        // elements and no OCR request is sent.
        if(arr.length == 0){
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("collectType", card.getCardName());
        params.put("cmd", "GETOCR");
        final long begin = System.currentTimeMillis();
        GodApi.getInstance().getOcrInfo2(new RpcService.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("get ocr info: " + s);
                params.put("costTime", System.currentTimeMillis() - begin);
                try {
                    JSONObject json = new JSONObject(s);
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        throw new JSONException("data is null");
                    }
                    int code = data.optInt("code");
                    // 100000 hands the data object to quitAndCallback; any other code reports
                    // failure code 107 instead.
                    if (code == 100000) {
                        params.put("code", 1);
                        params.put("errMsg", "json  code = " + code);
                        SafetyTraceEventHandler.trace(params, activity);
                        activity.finish();
                        GodManager.getInstance().quitAndCallback(data);
                    } else {
                        params.put("code", 2);
                        params.put("errMsg", "json  code = " + code);
                        SafetyTraceEventHandler.trace(params, activity);
                        activity.finish();
                        GodManager.getInstance().callbackOut(107, "getocr失败");
                    }
                    // On the PREVIEW main page, executeFinish(3, data) runs after either code
                    // branch, but not after a JSON parse failure.
                    if("PREVIEW".equals(GodManager.getInstance().getMainPage())){
                        GodManager.getInstance().executeFinish(3, data);
                    }
                } catch (JSONException e) {
                    params.put("code", 2);
                    params.put("errMsg", "json解析失败");
                    SafetyTraceEventHandler.trace(params, activity);
                    activity.finish();
                    GodManager.getInstance().callbackOut(107, "getocr失败");
                }
            }

            // A network failure also finishes the activity with code 107, as does a JSON parse
            // failure above.
            @Override
            public void onFailure(IOException e) {
                params.put("costTime", System.currentTimeMillis() - begin);
                params.put("code", 3);
                params.put("errMsg", e == null ? "" : e.getMessage());
                SafetyTraceEventHandler.trace(params, activity);
                activity.finish();
                GodManager.getInstance().callbackOut(107, "getocr失败");
            }
        });
    }

    /**
     * 上传图片和视频识别结果
     */
    private void uploadFile(GLSurfaceRecorder.PicInfo picInfo, File videoFile, RpcService.Callback callback) {
        // Nothing is uploaded and no dialog is shown if the picture, or a given video, is missing
        // on disk; the caller's callback is then never invoked.
        String imgPath = picInfo.path.getAbsolutePath();
        if (!new File(imgPath).exists()) {
            logger.error("pic not exist!!!");
            return;
        }
        if (videoFile != null && !videoFile.exists()) {
            logger.error("video not exist!!!");
            return;
        }
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setContent(activity.getString(R.string.safety_god_upload_file_text), false);
        dialog.show(activity.getSupportFragmentManager(), "loading");
        Map<String, Object> params = new HashMap<>();
        params.put("cardsImgCode", card.getCardName());
        params.put("img1", new File(imgPath));

        if (videoFile != null) {
            logger.debug("upload video file = " + videoFile.getAbsolutePath());
            params.put("video", videoFile);
            // fileMd5 is null at this point only on the first upload from a confirm screen, so the
            // video is rewritten once even when the confirm button is clicked again after a failed
            // upload.
            if (TextUtils.isEmpty(fileMd5)) {
                String origMd5 = FileUtils.fileToMD5(videoFile);
                long len = videoFile.length();
                Map<String, Object> trackParams = new HashMap<>();
                trackParams.put("cmd", "VIDMD5");
                trackParams.put("collectType", card.getCardName());
                trackParams.put("code", 1);

                //file new length=keyBytes.length + content.length
                RandomAccessFile f = null;
                long len2 = 0;
                try {
                    //get the keeperId
                    String keeperId = (String) SafetyHttp.getCommonBodyParams().get("keeperId");
                    byte[] keyBytes = keeperId.getBytes(Charset.forName("UTF-8"));
                    f = new RandomAccessFile(videoFile.getAbsolutePath(), "rws");
                    // The whole video is read into memory, written back shifted by the key length,
                    // with the key in front; a 3-byte key and a 1,000-byte video give a 1,003-byte
                    // file and len2 = 1,003.
                    int contentLen = (int) f.length();
                    len2 = keyBytes.length + contentLen;
                    byte[] content = new byte[contentLen];
                    f.read(content, 0, contentLen);
                    f.seek(0);
                    f.write(keyBytes);
                    f.seek(keyBytes.length);
                    f.write(content);
                } catch (Exception e) {
                    trackParams.put("code", 2);
                    trackParams.put("errMsg", e.getMessage());
                } finally {
                    FileUtils.closeQuietly(f);
                }

                // The MD5 is taken after the rewrite, so it covers key plus content; it runs even
                // when the rewrite failed, and then equals origMd5.
                fileMd5 = FileUtils.fileToMD5(videoFile);
                // The VIDMD5 trace carries both sizes and both hashes, before and after the
                // prepend.
                trackParams.put("info", origMd5 + ", " + len + ", " + fileMd5 + ", " + len2);
                LogUtils.i("COLLVID 2 origMd5===" + origMd5 + ", len=" + len + ", md5=" + fileMd5 + ", len=" + len2);
                SafetyTraceEventHandler.trace(trackParams, activity);
            }
        }
        try {
            JSONObject dataJson = new JSONObject();
            // fileMd5 stays null for uploads with no video, such as album picks.
            dataJson.put("videoMd5", fileMd5);
            //l,t,r,b
            dataJson.put("x1", picInfo.x1);
            dataJson.put("y1", picInfo.y1);
            dataJson.put("x2", picInfo.x2);
            dataJson.put("y2", picInfo.y2);
            // Scores are sent as fixed six-decimal strings, e.g. 0.5 becomes "0.500000";
            // Locale.CHINA keeps '.' as the decimal separator whatever the device locale.
            dataJson.put("qscore", String.format(Locale.CHINA, "%.6f", picInfo.quality));
            dataJson.put("bscore", String.format(Locale.CHINA, "%.6f", picInfo.bscore));
            dataJson.put("rscore", String.format(Locale.CHINA, "%.6f", picInfo.rscore));
            params.put("dataJson", dataJson.toString());
        } catch (JSONException e) {
            LogUtils.logStackTrace(e);
        }
        //持续上传
        if (picInfo.noGoodQ3Times) {
            LogUtils.i("noGoodQ3Times upload!!!");
            Map<String, Object> trackParams = new HashMap<>();
            trackParams.put("collectType", card.getCardName());
            trackParams.put("cmd", "KEEPUPLOAD");
            SafetyTraceEventHandler.trace(trackParams, activity);
        }
        upload(params, dialog, callback);
    }

    /**
     * Sends the prepared params and sorts the reply into success, quit, retry or final failure;
     * each retry calls this method again with the same params, dialog and callback, so each
     * attempt gets its own trace and costTime.
     */
    private void upload(final Map<String, Object> params, final DialogFragment dialog, final RpcService.Callback callback) {
        final Map<String, Object> trackParams = new HashMap<>();
        trackParams.put("collectType", card.getCardName());
        trackParams.put("cmd", "UPLOAD");
        trackParams.putAll(SafetyHttp.getCommonBodyParams());
        final long begin = System.currentTimeMillis();
        RpcService.Callback<String> actualCallback = new RpcService.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("upload api success, value:" + s);
                trackParams.put("costTime", System.currentTimeMillis() - begin);
                try {
                    JSONObject json = new JSONObject(s);
                    int apiCode = json.getInt("apiCode");
                    JSONObject dataJson = json.optJSONObject("data");
                    int code = 0;
                    if (dataJson != null) {
                        code = dataJson.optInt("code");
                    }
                    // Success needs HTTP apiCode 200 and a data code that maps to SUCCESS or is
                    // one of UploadResp2's special failure codes; those codes go on to the
                    // callback so the confirm screen can react to them. If data is missing, code
                    // stays 0 and the callback receives null.
                    if (apiCode == 200 &&
                            (SafetyHttp.getHttpAction(code) == SafetyHttp.HttpAction.SUCCESS || UploadResp2.isSpecialFailCode(code))) {
                        dialog.dismiss();
                        trackParams.put("code", 1);
                        trackParams.put("errMsg", code);
                        SafetyTraceEventHandler.trace(trackParams, activity);
                        callback.onSuccess(dataJson);
                    } else if (SafetyHttp.getHttpAction(code) == SafetyHttp.HttpAction.QUIT) {
                        trackParams.put("code", 4);
                        trackParams.put("errMsg", code);
                        SafetyTraceEventHandler.trace(trackParams, activity);
                        GodManager.getInstance().callbackOut(103, "upload失败");
                        activity.finish();
                        if("PREVIEW".equals(GodManager.getInstance().getMainPage())){
                            GodManager.getInstance().executeFinish(4);
                        }
                    } else if ((retryCount++) < 3) {
                        trackParams.put("code", 2);
                        trackParams.put("errMsg", "retry, " + code);
                        SafetyTraceEventHandler.trace(trackParams, activity);
                        upload(params, dialog, callback);
                    } else {
                        trackParams.put("code", 2);
                        trackParams.put("errMsg", "retry out, " + code);
                        SafetyTraceEventHandler.trace(trackParams, activity);
                        dialog.dismiss();
                        showUploadFailedFragment();
                    }
                } catch (Exception e) {
                    LogUtils.logStackTrace(e);
                    dialog.dismiss();
                    showUploadFailedFragment();
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtils.i("upload api fail, msg=" + e.getMessage());
                trackParams.put("costTime", System.currentTimeMillis() - begin);
                trackParams.put("code", 3);
                trackParams.put("errMsg", e.getMessage());
                SafetyTraceEventHandler.trace(trackParams, activity);
                // Network failures draw on the same retry budget as bad response codes.
                if ((retryCount++) < 3) {
                    upload(params, dialog, callback);
                } else {
                    dialog.dismiss();
                    showUploadFailedFragment();
                }
            }
        };

        // Album picks use a separate upload endpoint from camera captures; both get the same
        // callback.
        if (fromLocalAlbum) {
            GodApi.getInstance().uploadLocalPic(params, actualCallback);
        } else {
            GodApi.getInstance().upload2(params, actualCallback);
        }

    }

    /**
     * Shows the final upload-failed overlay after the retries are used up or the reply could not
     * be read.
     */
    private void showUploadFailedFragment() {
        UploadFailedFragment fragment = UploadFailedFragment.newInstance();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.detection_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
}
