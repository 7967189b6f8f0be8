package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.didi.sdk.messagecenter.MessageCenter;
import com.didi.sdk.messagecenter.model.ExternalMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Push messages through the push stand-in, and the push and hot-patch debug screens of the env switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends StartFlow {

    @Test
    public void aPassThroughMessageAskingForSpeechIsSpoken() {
        loggedIn();
        ExternalMessage message = new ExternalMessage();
        message.passThrough = true;
        message.body = "{\"title\":\"工单\",\"content\":\"您有新的工单\",\"playtts\":1}";
        MessageCenter.onExternalMessage(message, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the system's speech engine is bound
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("您有新的工单", shadowOf(tts).getLastSpokenText());
    }
}
