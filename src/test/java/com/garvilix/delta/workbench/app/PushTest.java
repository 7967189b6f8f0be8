/*
 * Feeds pass-through and connection cases into MessageCenter and checks what the app makes of
 * them: a pass-through body that asks for speech is spoken, a body that does not parse is dropped,
 * and once home starts the push state reflects the app's settings and position. The env switch
 * screen is also driven to open the push and hot-patch debug screens. Each of those shows a single
 * text view, read from the activity the system resolves for the started intent.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.sdk.messagecenter.MessageCenter;
import com.didi.sdk.messagecenter.model.ExternalMessage;
import com.didi.sdk.onehotpatch.commonstatic.PatchManager;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.devmode.ServerSwitchActivity;
import com.garvilix.delta.workbench.location.LocationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;

/**
 * Push messages through the push stand-in, and the push and hot-patch debug screens of the env switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends StartFlow {

    @Test
    public void aPassThroughMessageAskingForSpeechIsSpoken() {
        // playtts 1 asks for speech, and it is the content, not the title, that is expected to be
        // spoken.
        passThrough("{\"title\":\"工单\",\"content\":\"您有新的工单\",\"playtts\":1}");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the system's speech engine is bound
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Nothing is spoken until the engine reports success, so the text is checked only after
        // onInit.
        assertEquals("您有新的工单", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void aBrokenPassThroughMessageIsDropped() {
        passThrough("{\"title\":\"工单\",\"content\":");
        // A body cut off mid-JSON must not reach speech at all, so no TextToSpeech is ever
        // created.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** A signed-in user's app gets a pass-through push with this body. */
    private void passThrough(String body) {
        // The user must be signed in before the message arrives; idling afterwards lets posted
        // handling such as speech run before the caller checks.
        loggedIn();
        ExternalMessage message = new ExternalMessage();
        message.passThrough = true;
        message.body = body;
        MessageCenter.onExternalMessage(message, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onHomeThePushConnectsWithTheChannelUserAndPositionOfTheApp() {
        startHome();
        String state = MessageCenter.getState();
        // Only the leading fixed settings and the latitude are checked; the latitude must be the
        // one LocationController holds, and the state is printed on failure.
        assertTrue(state, state.startsWith("connected {host=push.example:25269, app_id=YOUR_PUSH_APP_ID, role=11, "
                + "app_type=1077, "));
        assertTrue(state, state.contains("lat=" + LocationController.getInstance().getLat()));
    }

    /** The text of the screen that takes the intent, as the system would resolve it. */
    private String screenText(Intent intent) throws Exception {
        // Resolving as the system does makes the test fail when no manifest entry takes the
        // intent, not only when the class is wrong.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing takes " + intent.getAction(), info);
        // The intent is pinned to the resolved class so Robolectric builds exactly that activity.
        Activity screen = launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                intent.setClassName(app, info.activityInfo.name)).get();
        // The debug screens are expected to put a single TextView first in the content frame.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theEnvSwitchOpensThePushAndHotPatchDebugScreens() throws Exception {
        startHome();
        ServerSwitchActivity devTools = launch(ServerSwitchActivity.class, null).get();
        devTools.findViewById(R.id.btn_push_test).performClick();
        String push = screenText(shadowOf(app).getNextStartedActivity());
        // The push screen starts with the state line and lists a push_connect entry on a later
        // line.
        assertTrue(push, push.startsWith("connected {host=push.example:25269") && push.contains("\npush_connect {"));

        File pending = PatchManager.getPendingPatch(app);
        // A three-byte pending patch; it is deleted in finally even when the assert fails, since a
        // launch takes a pending patch.
        Files.write(pending.toPath(), new byte[3]);
        try {
            devTools.findViewById(R.id.btn_hotpatch_test).performClick();
            assertEquals("pending: 3 bytes\ninstalled: none\nlaunched: true",
                    screenText(shadowOf(app).getNextStartedActivity()));
        } finally {
            pending.delete();
        }
    }
}
