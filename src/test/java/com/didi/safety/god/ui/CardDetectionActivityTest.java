/*
 * Runs the card capture flow the way GodManager starts it, against a CaptureServer that is started
 * anew for each test. start asks GodManager for the given card types, takes the intent it launched
 * from a throwaway caller activity, builds CardDetectionActivity from it and returns the card list
 * carried in that intent. The listener appends every (code, msg, data) result to results. Tests
 * cover the requests page, album pictures that are uploaded and confirmed, failed and rejected
 * uploads, quitting while traces are cached, and the order of task-type card lists. Teardown
 * destroys the screen, waits for that stop's traces to reach the server, then exits the
 * application and stops the server.
 */
package com.didi.safety.god.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garvilix.delta.workbench.app.StartFlow.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.didi.safety.god.R;
import com.didi.safety.god.http.Card;
import com.didi.safety.god.http.SafetyTraceEventHandler;
import com.didi.safety.god.manager.GodManager;
import com.didi.safety.god2020.ui.RegisterFailedFragment;
import com.garvilix.delta.workbench.app.CFWBApplication;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import stubserver.CaptureServer;

/**
 * The capture flow as the SDK starts it: GodManager opens the capture screen for a request, a caller listening.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDetectionActivityTest {
    /**
     * Keeper id handed to GodManager; server uploads are looked up by it, and every trace event
     * must carry it.
     */
    private static final String KEEPER = "keeper-42";

    private CaptureServer server;
    private final List<Object[]> results = new ArrayList<>();
    private ActivityController<CardDetectionActivity> controller;
    private CardDetectionActivity activity;

    @Before
    public void setUp() throws IOException {
        // A new server per test keeps uploads, traces and injected failures from carrying over
        // between tests.
        server = CaptureServer.start(0);
    }

    /** The traces uploaded on stop (a marker among them) are answered before the server stops: a post failing late
     * would retry, on the shared retry count, against the next test's server. */
    @After
    public void tearDown() throws InterruptedException {
        // Skipped when a test never opened the screen or has already destroyed it, as the quit
        // test does.
        if (controller != null && !activity.isDestroyed()) {
            // TEST_END is a marker: once it appears among the server's traces, the traces sent
            // during this stop have been answered.
            SafetyTraceEventHandler.trace(new HashMap<>(Collections.singletonMap("cmd", "TEST_END")));
            controller.pause().stop().destroy();
            await("the last traces answered", () -> server.traces().toString().contains("TEST_END"));
        }
        CFWBApplication.exit();
        server.stop();
    }

    /** The caller starts a collection; the capture screen opens as the SDK started it. */
    private List<Card> start(String cardTypes) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GodManager.getInstance().start(caller, KEEPER, cardTypes, (code, msg, data) -> results.add(new Object[]{code, msg, data}));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CardDetectionActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; idle then runs the main-looper work posted during
        // startup.
        controller = Robolectric.buildActivity(CardDetectionActivity.class, intent).setup();
        activity = controller.get();
        idle();
        @SuppressWarnings("unchecked")
        List<Card> cards = (List<Card>) intent.getSerializableExtra(CardDetectionActivity.EXTRA_CARDS);
        return cards;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detection_fragment_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns true only if a click listener ran, so the assert catches a button
        // that is present but not wired.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        // Runs the main looper's pending tasks so posted UI work has finished before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a picture from the album and waits for the confirm page and its upload's answer. */
    private void pickFromAlbum() throws Exception {
        click(R.id.album_btn);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // nanoTime keeps file names, and so content URIs, distinct across the several picks made
        // in one test.
        final File file = new File(activity.getCacheDir(), "album-" + System.nanoTime() + ".png");
        // A solid-colour 320x200 PNG is enough for the activity to decode and upload as a picture.
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 90, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/" + file.getName());
        // The shadow content resolver serves the registered URI from the file, which lets the
        // activity read the picked picture.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        await("the confirm page", () -> activity.findViewById(R.id.card_confirm_tv) != null);
        // Moves main-looper time on by 400 ms so delayed work on the confirm page runs; the
        // "loading" fragment going away then marks the upload as answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        await("the upload's answer", () -> activity.getSupportFragmentManager().findFragmentByTag("loading") == null);
    }

    @Test
    public void captureRequestsListTheCardsAndStartingGoesToTheDetection() {
        List<Card> cards = start("S");
        assertTrue(shown() instanceof CaptureRequestsFragment);
        assertEquals("拍摄要求", text(R.id.card_preview_title));
        assertTrue(text(R.id.card_preview_requests).contains("身份证人像面"));
        assertTrue(text(R.id.card_preview_requests).contains("身份证国徽面"));

        click(R.id.close_icon);
        assertNull(shown());
        // The first card's name decides the expected tip: "S1" maps to the first text, any other
        // name to the second.
        String first = cards.get(0).getCardName().equals("S1") ? "身份证人像面" : "身份证国徽面";
        assertEquals(first, text(R.id.detect_tip));
    }

    @Test
    public void albumIdCardsAreDetectedConfirmedUploadedAndTheResultReachesTheCaller() throws Exception {
        List<Card> cards = start("S");
        click(R.id.close_icon);
        // Each card goes through a pick, an upload check and a confirm; the caller gets its result
        // only after the last confirm.
        for (Card card : cards) {
            pickFromAlbum();
            assertTrue(server.uploads(KEEPER).containsKey(card.getCardName()));
            click(R.id.card_confirm_tv);
        }
        await("the result", () -> !results.isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(GodManager.CODE_OK, results.get(0)[0]);
        // The result data holds a result.cards object with one entry per uploaded card name, here
        // S1 and S2.
        JSONObject cardsDone = ((JSONObject) results.get(0)[2]).getJSONObject("result").getJSONObject("cards");
        assertTrue(cardsDone.has("S1") && cardsDone.has("S2"));
    }

    @Test
    public void failedUploadRetriesAndASpecialFailCodeShowsTheRegisterFailedPage() throws Exception {
        List<Card> cards = start("S");
        click(R.id.close_icon);
        // Upload failures are injected before the pick, so the page after it is
        // UploadFailedFragment with nothing stored; the manual retry then gets through.
        server.failUploads(4);
        pickFromAlbum();
        assertTrue(shown() instanceof UploadFailedFragment);
        assertTrue(server.uploads(KEEPER).isEmpty());

        click(R.id.retry_upload_btn);
        await("the retried upload", () -> server.uploads(KEEPER).containsKey(cards.get(0).getCardName())
                && activity.getSupportFragmentManager().findFragmentByTag("loading") == null);
        click(R.id.card_confirm_tv);

        // Fail code 100005 with a body leads to RegisterFailedFragment showing that body, and
        // dismissing it reports code 102 to the caller.
        server.answerNextUpload(100005, Collections.singletonMap("body", "该证件已被注册"));
        pickFromAlbum();
        assertTrue(shown() instanceof RegisterFailedFragment);
        assertEquals("该证件已被注册", text(R.id.fail_msg));
        click(R.id.iknow_btn);
        assertTrue(activity.isFinishing());
        assertEquals(102, results.get(0)[0]);
    }

    @Test
    public void backAsksForReasonsAndQuitsWhileTracesFailedThreeTimesAreCachedAndSentWithTheNextUpload() throws Exception {
        start("C");
        click(R.id.close_icon);
        // Trace failures are injected before the back press, so the traces from this stop end up
        // in trace.data instead of on the server.
        server.failTraces(4);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The left button keeps the screen open, as the later back press on the same activity
        // shows.
        dialog.findViewById(R.id.dialog_left_btn).performClick();
        controller.pause().stop();
        File cache = new File(activity.getCacheDir(), "trace.data");
        await("the traces cached", cache::exists);
        assertTrue(server.traces().isEmpty());

        // Restart and resume bring the screen back, and the next back press opens the reasons
        // dialog again.
        controller.restart().resume();
        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        GridLayout grid = dialog.findViewById(R.id.grid_layout);
        ((CheckBox) grid.getChildAt(1)).setChecked(true);
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(GodManager.CODE_QUIT, results.get(0)[0]);

        controller.pause().stop().destroy();
        // Destroying sends the traces, so at least two events must arrive, and the cached
        // CONTINUESHOOT must be among them alongside SUBMITQUIT.
        await("the traces sent", () -> server.traces().size() >= 2);
        List<String> cmds = new ArrayList<>();
        for (JsonObject event : server.traces()) {
            cmds.add(event.get("cmd").getAsString());
            assertEquals(KEEPER, event.get("keeperId").getAsString());
        }
        assertTrue(cmds.toString(), cmds.contains("CONTINUESHOOT") && cmds.contains("SUBMITQUIT"));
        // Once the cached traces have been sent, the cache file no longer exists.
        assertFalse(cache.exists());
    }

    @Test
    public void taskTypeCardListsDriveTheFlow() {
        // "J,X" yields five cards: J1 and J2 first in either order, then X1 and X2 in either
        // order, and X3 always last.
        List<Card> cards = start("J,X");
        List<String> names = new ArrayList<>();
        for (Card card : cards) {
            names.add(card.getCardName());
        }
        assertEquals(5, names.size());
        assertEquals(new HashSet<>(Arrays.asList("J1", "J2")), new HashSet<>(names.subList(0, 2)));
        assertEquals(new HashSet<>(Arrays.asList("X1", "X2")), new HashSet<>(names.subList(2, 4)));
        assertEquals("X3", names.get(4));
        // The requests page numbers every card, X3 included as the fifth.
        assertTrue(text(R.id.card_preview_requests).contains("5. 行驶证副页背面"));
        click(R.id.close_icon);
        assertEquals(names.get(0).equals("J1") ? "驾驶证正页" : "驾驶证副页", text(R.id.detect_tip));
    }
}
