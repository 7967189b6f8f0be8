/*
 * Implements the built-in upgrade prompt as an Android Dialog. The helper calls onInit with the
 * server response, then onBindListener, then onShow, and this order matters because the views are
 * built in onCreate, which the first show() triggers, and they read the stored response. The
 * response sets the title, up to two message lines, the confirm button text, and whether the
 * dialog can be cancelled or closed with its ignore button. During a download, onProgress swaps
 * the confirm button for a progress bar, and showInstallBtn later turns that button into an
 * install button for the given path. Clicks and show and hide events are reported through
 * DialogListener.
 */
package com.didichuxing.upgrade.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.util.FileUtils;
import com.didichuxing.upgrade.util.SystemUtil;

public class UpgradeDialog extends Dialog implements IUpgradeDialog {


    private static final String TAG = "UpgradeSDK_Dialog";

    /**
     * Set by onInit; it must be non-null before the first show because initViews and the click
     * handlers read it.
     */
    private UpdateResponse mUpdateResponse;
    private Context mContext;
    /**
     * 外部业务方实现的listener接口
     */
    private DialogListener dialogListener;
    private TextView titleTextView;

    private LinearLayout contentRoot;

    private ImageView cancelButton;

    private Button forceConfirmButton;

    private FrameLayout progressRoot;
    private TextView progressTextView;
    private ProgressBar downloadProgress;

    public UpgradeDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so it comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_upgrade_dialog);
        // A touch outside never closes the dialog; whether the back key can cancel it is set
        // separately in onInit from the force flag.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    public void onInit(UpdateResponse response) {
        mUpdateResponse = response;
        // A forced upgrade cannot be dismissed with the back key; an optional one can.
        setCancelable(!mUpdateResponse.isForce);
    }

    @Override
    public void onShow() {
        // Returns silently for an application context or a finishing activity, because a dialog
        // window cannot be attached to either of them.
        if (mContext == null || mContext instanceof Application ||
                (mContext instanceof Activity && (((Activity) mContext).isFinishing()))) {
            return;
        }
        show();
    }

    @Override
    public boolean isDialogShowing() {
        return super.isShowing();
    }

    @Override
    public void onBindListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onHide() {
        super.dismiss();
    }

    /**
     * @param progress 进度 0~100
     */
    @Override
    public void onProgress(int progress) {
        // The progress area replaces the confirm button even for an out-of-range value; only the
        // text and the bar are left unchanged then, so 150 shows the panel but keeps the previous
        // percentage.
        progressRoot.setVisibility(View.VISIBLE);
        forceConfirmButton.setVisibility(View.GONE);
        if (progress < 0 || progress > 100) {
            return;
        }
        // For a progress of 42, the format argument is the string "42%", which is placed into the
        // download_progress_tv text.
        String progressString = mContext.getString(R.string.download_progress_tv, progress + "%");
        progressTextView.setText(progressString);
        downloadProgress.setProgress(progress);
    }

    @Override
    public void showInstallBtn(boolean isForce, final String path) {
        // Both branches show the same install button; in the optional case the click also
        // dismisses the dialog, while a forced dialog stays up after the install is launched.
        if (isForce) {
            progressRoot.setVisibility(View.GONE);
            forceConfirmButton.setVisibility(View.VISIBLE);
            forceConfirmButton.setText(mContext.getString(R.string.go_to_install));
            forceConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.installApk(mContext, path);
                }
            });
        } else {
            progressRoot.setVisibility(View.GONE);
            forceConfirmButton.setVisibility(View.VISIBLE);
            forceConfirmButton.setText(mContext.getString(R.string.go_to_install));
            forceConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.installApk(mContext, path);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // The layout is set after super.show() so that it applies to the created window. The
            // width is 71.2% of the screen, so 1080 px gives 768 px after truncation.
            window.setLayout((int) (SystemUtil.getScreenWidth() * 0.712), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims what lies behind the dialog to 40%; the transparent background keeps the
            // default dialog frame from showing around the layout.
            params.dimAmount = 0.4f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The listener is told only after the window is styled, and it has to be bound beforehand
        // to receive this first onShow.
        if (dialogListener != null) {
            dialogListener.onShow();
        }
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.tv_upgrade_title);
        titleTextView.setText(mUpdateResponse.updateTitle);

        contentRoot = (LinearLayout) findViewById(R.id.ll_msg_root);
        setUpgradeContent(contentRoot, mUpdateResponse.updateDesc);

        cancelButton = (ImageView) findViewById(R.id.iv_upgrade_btn_ignore);
        // The ignore button is hidden for forced upgrades, which matches the non-cancelable
        // setting from onInit.
        cancelButton.setVisibility(mUpdateResponse.isForce ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onClickIgnore();
                }
                onHide();
            }
        });


        forceConfirmButton = (Button) findViewById(R.id.btn_upgrade_one_btn);
        forceConfirmButton.setVisibility(View.VISIBLE);
        forceConfirmButton.setText(mUpdateResponse.updateBtn);
        forceConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onClickConfirm(mUpdateResponse);
                }
                // A forced dialog stays open after confirm so that the user can follow the
                // download and install; an optional one closes.
                if (!mUpdateResponse.isForce) {
                    onHide();
                }

            }
        });

        progressRoot = (FrameLayout) findViewById(R.id.fl_progress);
        progressRoot.setVisibility(View.GONE);
        progressTextView = (TextView) findViewById(R.id.tv_progress);
        downloadProgress = (ProgressBar) findViewById(R.id.pb_progress);
    }

    @Override
    public void hide() {
        // Reports onDismiss to the listener after the window is hidden.
        super.hide();
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    private void setUpgradeContent(ViewGroup rootContainer, String content) {
        if (rootContainer == null || TextUtils.isEmpty(content)) {
            return;
        }

        // The separator is written as a character class because a bare | means regex alternation.
        // Only the first two pieces are shown, so "a|b|c" yields rows for a and b.
        String[] msgArr = content.split("[|]");
        int len = msgArr.length;
        for (int i = 0; i < len; i++) {
            if (i >= 2) {
                break;
            }
            // Each piece gets its own inflated row, which is appended to the container in order.
            View view = LayoutInflater.from(rootContainer.getContext()).inflate(R.layout.upgrade_msg_item_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_upgrade_msg);
            textView.setText(msgArr[i]);
            rootContainer.addView(view);
        }
    }

    /**
     * Callbacks from the built-in dialog to the caller; onClickConfirm receives the same response
     * that was passed to onInit.
     */
    public interface DialogListener {
        void onClickConfirm(UpdateResponse response);

        /**
         * 点击忽略事件回调
         */
        void onClickIgnore();

        void onShow();

        void onDismiss();

    }
}
