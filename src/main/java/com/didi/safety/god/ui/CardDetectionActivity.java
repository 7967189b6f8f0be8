/*
 * State is shared through fields: task points at the current card's IDDetectionTask and is
 * replaced by startCard. paused and resumeOnDismiss decide whether detection restarts after the
 * back dialog. pauseDetect and resumeDetect stop and start the current task. The package-private
 * handleBackPressed, backDismiss and backConfirm answer the exit flow that onBackPressed starts
 * through ExitHandler.
 */
package com.didi.safety.god.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.safety.god.R;
import com.didi.safety.god.http.Card;
import com.didi.safety.god.http.SafetyTraceEventHandler;
import com.didi.safety.god.manager.GodManager;
import com.didi.safety.god.task.TaskType;
import com.didi.safety.god2020.task.DetectionTask;
import com.didi.safety.god2020.task.IDDetectionTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture screen: takes the cards of the request (EXTRA_CARDS) one after the other, each through its
 * IDDetectionTask, after showing what is to be taken. Back asks through ExitHandler; leaving sends the quit code.
 * The traces of the flow go up when the screen stops, the ones cached by an earlier failed upload with them.
 */
public class CardDetectionActivity extends AppCompatActivity implements IDetectionAct {

    public static final String EXTRA_CARDS = "cards";
    static final int REQUEST_ALBUM = 1;

    private List<Card> cards;
    private View page;
    private GLSurfaceRecorder recorder;
    private DetectionTask task;
    private ExitHandler exitHandler;
    /**
     * True whenever detection is stopped; it starts true while the capture requests page is shown.
     */
    private boolean paused;
    /**
     * Whether detection was running when back was pressed, so that only then does backDismiss
     * restart it.
     */
    private boolean resumeOnDismiss;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cards = (ArrayList<Card>) getIntent().getSerializableExtra(EXTRA_CARDS);
        if (cards == null || cards.isEmpty()) {
            finish();
            return;
        }
        recorder = new GLSurfaceRecorder(this);
        exitHandler = new ExitHandler(this);
        GodManager.Config config = GodManager.getInstance().getConfig();
        exitHandler.setFeedbacks(config.exitFeedbackSwitch, config.exitFeedbacks);
        page = getLayoutInflater().inflate(R.layout.safety_god_card_detection, null);
        page.findViewById(R.id.album_btn).setOnClickListener(v -> pickLocalPic());
        setContentView(page);
        // Builds the first card's task but does not start it; detection waits for resumeDetect.
        startCard(0);

        // Builds one numbered line per card with HTML breaks: for descriptions A and B the text is
        // "1. A<br/>2. B<br/>".
        StringBuilder req = new StringBuilder();
        for (int i = 0; i < cards.size(); i++) {
            req.append(i + 1).append(". ")
                    .append(TaskType.getTaskDesc(TaskType.convertToLocalType(cards.get(i).getCardName())))
                    .append("<br/>");
        }
        // Marked paused before the requests page appears, so a back press there neither pauses a
        // camera nor lets backDismiss start detection behind the page.
        paused = true;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detection_fragment_container, CaptureRequestsFragment.newInstance(null,
                        getString(R.string.safety_god_capture_requests_title), req.toString(), 0))
                .commit();
    }

    /**
     * Each call replaces task with a new one for the card at index and rebinds the back button to
     * it; only the last card's task is told it is last.
     */
    private void startCard(final int index) {
        task = new IDDetectionTask(this, page.findViewById(R.id.preview_layout), page, recorder, cards.get(index));
        page.findViewById(R.id.back_layout).setOnClickListener(task);
        task.setLast(index == cards.size() - 1);
        task.setTaskListener(new DetectionTask.TaskListener() {
            @Override
            public void onComplete() {
                if (index + 1 < cards.size()) {
                    startCard(index + 1);
                    // Starts the new task, since startCard has just replaced the field.
                    task.startDetection();
                }
            }

            @Override
            public void onRestart() {
                startCard(0);
                task.startDetection();
            }
        });
    }

    void pickLocalPic() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        // A cancelled pick or an empty result is ignored; the picture goes to whichever task is
        // current when the result arrives.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && uri != null) {
            task.onLocalPicSelected(uri);
        }
    }

    @Override
    public void pauseDetect() {
        paused = true;
        task.closeCamera();
    }

    /** Detection goes on only while the detection page is the one shown. */
    @Override
    public void resumeDetect() {
        paused = false;
        if (page.getParent() != null) {
            task.startDetection();
        }
    }

    @Override
    public void onBackPressed() {
        // Recorded before pausing, since pauseDetect sets paused to true.
        resumeOnDismiss = !paused;
        if (!paused) {
            pauseDetect();
        }
        exitHandler.handleExit(task.getCard().getCardName());
    }

    /** Leaves the capture without a reason asked. */
    void handleBackPressed() {
        // Ends the screen and reports the quit code to GodManager with its message.
        finish();
        GodManager.getInstance().callbackOut(GodManager.CODE_QUIT, "用户退出");
    }

    /** "Continue": the capture goes on. */
    void backDismiss() {
        if (resumeOnDismiss) {
            resumeDetect();
        }
    }

    /** Leaves the capture after the reasons were given. */
    void backConfirm() {
        handleBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cached traces go up before the current ones, and this runs on every stop, including when
        // the album picker covers the screen.
        SafetyTraceEventHandler.uploadCacheTrace(this);
        SafetyTraceEventHandler.uploadTrace(this);
    }
}
