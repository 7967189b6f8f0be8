/*
 * Base of one card's capture step. The constructor derives the detector label and prompt text from
 * the card's name. startDetection puts the camera page on screen if it is not there yet, resets
 * the album flag, prompt and frame colour, gives GodManager the label, and starts the recorder
 * with this task as its listener. The failure callbacks and the album path stop the recorder.
 * newLocalPicInfo turns an album bitmap into a capture record, and restartFromBeginning hands a
 * restart of the whole flow to the TaskListener.
 */
package com.didi.safety.god2020.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.didi.safety.god.R;
import com.didi.safety.god.http.Card;
import com.didi.safety.god.manager.GodManager;
import com.didi.safety.god.task.TaskType;
import com.didi.safety.god.ui.GLSurfaceRecorder;
import com.didi.safety.god.ui.ImageDetector;
import com.didi.safety.god.util.FileUtils;
import com.didi.safety.god.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Capture of one card on the detection page: cameraLayout is the page, previewLayout the camera frame on it
 * (detect_rect, detect_tip). The recorder reports through onRecordFinish; a picture from the album comes in through
 * onLocalPicSelected. The host hears of the end of the card, or of a restart of the whole flow, through its
 * TaskListener.
 */
public abstract class DetectionTask implements View.OnClickListener, GLSurfaceRecorder.RecordListener {

    public interface TaskListener {
        void onComplete();

        void onRestart();
    }

    protected final Card card;
    /** The card's local type (TaskType.convertToLocalType), which the detector reports as its label. */
    protected final int label;
    protected final String cardDesc;
    /**
     * True from onLocalPicSelected until the next startDetection, which clears it.
     */
    protected boolean fromLocalAlbum;

    private final FragmentActivity hostActivity;
    private final View previewLayout;
    private final View cameraLayout;
    private final GLSurfaceRecorder recorder;
    /**
     * May stay null; restartFromBeginning checks for that, and the getter returns it as it is.
     */
    private TaskListener taskListener;
    /**
     * Set by the host and read back through isLast; this class's own steps do not depend on it.
     */
    private boolean last;

    public DetectionTask(FragmentActivity activity, View previewLayout, View cameraLayout, GLSurfaceRecorder recorder,
                         Card card) {
        this.hostActivity = activity;
        this.previewLayout = previewLayout;
        this.cameraLayout = cameraLayout;
        this.recorder = recorder;
        this.card = card;
        // label and cardDesc are fixed at construction, and cardDesc is looked up from label, so
        // these two lines must stay in this order.
        this.label = TaskType.convertToLocalType(card.getCardName());
        this.cardDesc = TaskType.getTaskDesc(label);
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public TaskListener getTaskListener() {
        return taskListener;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isLast() {
        return last;
    }

    public Card getCard() {
        return card;
    }

    /**
     * Shows the detection page for this card and starts the camera detection.
     */
    public void startDetection() {
        // A view that already has a parent cannot be set as content again without an exception;
        // for the second and later cards the page is already shown, so this step is skipped.
        if (cameraLayout.getParent() == null) {
            hostActivity.setContentView(cameraLayout);
        }
        // Back to camera mode; onLocalPicSelected sets it again for an album picture.
        fromLocalAlbum = false;
        ((TextView) previewLayout.findViewById(R.id.detect_tip)).setText(cardDesc);
        // Clears the red colour that changeToRedErrorRect may have left from an earlier attempt.
        previewLayout.findViewById(R.id.detect_rect).setBackgroundColor(
                ContextCompat.getColor(hostActivity, R.color.safety_god_rect_normal));
        // Given to GodManager before the recorder starts.
        GodManager.getInstance().setDetectLabel(label);
        recordAndCapture();
    }

    public void recordAndCapture() {
        recorder.startRecord(this);
    }

    public void closeCamera() {
        recorder.stopRecord();
    }

    /**
     * Here it only stops the camera.
     */
    public void moveToUploadStep() {
        closeCamera();
    }

    /**
     * Does nothing when no listener was set.
     */
    public void restartFromBeginning() {
        if (taskListener != null) {
            taskListener.onRestart();
        }
    }

    public void changeToRedErrorRect() {
        previewLayout.findViewById(R.id.detect_rect).setBackgroundColor(
                ContextCompat.getColor(hostActivity, R.color.safety_god_rect_error));
    }

    public void stopRecognizeAnimations() {
        previewLayout.findViewById(R.id.detect_rect).clearAnimation();
    }

    /**
     * The album path skips startDetection, so it stops the camera and sets the label on GodManager
     * itself, as startDetection would.
     */
    public void onLocalPicSelected(Uri uri) {
        fromLocalAlbum = true;
        closeCamera();
        GodManager.getInstance().setDetectLabel(label);
    }

    /**
     * Here this and the two failure callbacks below only stop the camera.
     */
    public void onDetectWrongLabel() {
        closeCamera();
    }

    public void onDetectNoGoodQuality(int noGoodQType) {
        closeCamera();
    }

    public void onFinalInfoWithWrongPosSize(int distance, boolean posValid) {
        closeCamera();
    }

    /**
     * The album picture as a capture: saved as a JPEG, the detected box being the whole picture.
     */
    public GLSurfaceRecorder.PicInfo newLocalPicInfo(ImageDetector.DetectionInfo info, Bitmap bitmap) {
        GLSurfaceRecorder.PicInfo picInfo = new GLSurfaceRecorder.PicInfo();
        // One file per card name in the cache directory, so a new album pick for the same card
        // overwrites the previous file.
        picInfo.path = new File(hostActivity.getCacheDir(), "safety_local_" + card.getCardName() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(picInfo.path);
            // JPEG quality 90 on the 0 to 100 scale; the IOException caught below comes from
            // opening the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e("local pic not saved", e);
            // Callers get null when the file could not be opened; the finally block still runs.
            return null;
        } finally {
            FileUtils.closeQuietly(out);
        }
        // The whole bitmap counts as the detected box, for example (0,0) to (1080,720) for a
        // 1080x720 picture.
        picInfo.x1 = 0;
        picInfo.y1 = 0;
        picInfo.x2 = bitmap.getWidth();
        picInfo.y2 = bitmap.getHeight();
        // The scores are copied from the detection info passed in, not read from the recorder.
        picInfo.quality = info.score;
        picInfo.bscore = info.bScore;
        picInfo.rscore = info.rScore;
        return picInfo;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other views routed here are ignored.
        if (v.getId() == R.id.back_layout) {
            hostActivity.onBackPressed();
        }
    }
}
