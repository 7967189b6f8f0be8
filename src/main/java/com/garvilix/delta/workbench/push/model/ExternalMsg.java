/*
 * Holds a push message filled by Gson from the JSON keys named in @SerializedName, and offers two
 * independent actions on it. playTTS reads content aloud through a one-shot TextToSpeech engine,
 * but only when the playtts value equals 1. portal opens a DRouter route built from
 * linkContent.url, starting it from the current activity and passing the whole message along as a
 * Serializable extra.
 */
package com.garvilix.delta.workbench.push.model;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.didi.drouter.api.DRouter;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;

import java.io.Serializable;

public class ExternalMsg implements Serializable {
    /**
     * Declared non-static, so every LinkContent instance belongs to an enclosing ExternalMsg; the
     * type of data is left to the declaring field.
     */
    public class LinkContent<T> implements Serializable {

        @SerializedName("url")
        public String url;
        @SerializedName("data")
        public T data;

        @NonNull
        @Override
        public String toString() {
            // Builds a new Gson on every call and returns the fields as JSON, for example
            // {"url":"/a","data":{...}}.
            return new Gson().toJson(this);
        }
    }

    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("linkContent")
    public LinkContent linkContent;
    @SerializedName("linkType")
    public int linkType;
    @SerializedName("version")
    public String version;
    /**
     * Only the value 1 enables speech; any other value keeps playTTS silent, including the int
     * default 0 when the key is absent.
     */
    @SerializedName("playtts")
    int playTTS;

    public void playTTS() {
        if (1 != playTTS) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A one-element array lets the init lambda reach the engine, because the reference exists
        // only after the constructor returns and a captured local must be effectively final.
        final TextToSpeech[] tts = new TextToSpeech[1];
        tts[0] = new TextToSpeech(BaseApplication.getAppContext(), status -> {
            // Initialisation can fail; the engine is then shut down at once instead of being kept.
            if (status != TextToSpeech.SUCCESS) {
                tts[0].shutdown();
                return;
            }
            // the engine is let go once the text is spoken
            tts[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    tts[0].shutdown();
                }

                @Override
                public void onError(String utteranceId) {
                    tts[0].shutdown();
                }
            });
            // QUEUE_ADD appends after any text already queued; the listener above receives the
            // fixed id "push".
            tts[0].speak(content, TextToSpeech.QUEUE_ADD, null, "push");
        });
    }

    public void portal() {
        // Nothing is started without a non-empty url; the message travels as extra PRAMS_MSG_BODY,
        // which works because ExternalMsg is Serializable.
        if (null != linkContent && !TextUtils.isEmpty(linkContent.url)) {
            DRouter.build(linkContent.url)
                    .putExtra("PRAMS_MSG_BODY", this)
                    .start(ActivityLifecycleManager.getInstance().getCurrentActivity());
        }
    }
}
