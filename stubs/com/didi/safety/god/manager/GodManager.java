// Stand-in for the capture SDK's core (SafetyGod's GodManager): its config, the main page that opens the card capture
// screen with the cards of a request (built by TaskType), the detector, and the result reported to the caller's
// listener (callbackOut / quitAndCallback).
package com.didi.safety.god.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.didi.safety.god.http.Card;
import com.didi.safety.god.http.SafetyHttp;
import com.didi.safety.god.task.TaskType;
import com.didi.safety.god.ui.CardDetectionActivity;
import com.didi.safety.god.ui.ImageDetector;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GodManager {

    /** Result codes of the flow besides the ones the capture pages report (101-107). */
    public static final int CODE_OK = 100;
    public static final int CODE_QUIT = 108;

    public static final String MAIN_PAGE_CARD = "CARD";

    public interface Callback {
        /** data: the OCR data for CODE_OK, else null; msg: the reason. */
        void onResult(int code, String msg, JSONObject data);
    }

    public static class Config {
        /** Lowest detector score accepted. */
        public float dectConf = 0.5f;
        /** Whether leaving the capture asks for a reason, and the reasons offered. */
        public boolean exitFeedbackSwitch = true;
        public String[] exitFeedbacks = {"证件不在身边", "无法识别证件", "拍摄环境不佳"};
    }

    private static final GodManager INSTANCE = new GodManager();

    private final Config config = new Config();
    private final ImageDetector detector = new ImageDetector();
    private Callback callback;

    private GodManager() {
    }

    public static GodManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public String getAlgVersion() {
        return ImageDetector.VERSION;
    }

    public String getMainPage() {
        return MAIN_PAGE_CARD;
    }

    /**
     * Starts a collection: cardTypes is a comma list of card types ("S", "J,X", ...); each type gives its sides in
     * TaskType's random order, and the capture screen opens with them.
     */
    public void start(Activity from, String keeperId, String cardTypes, Callback callback) {
        this.callback = callback;
        Map<String, Object> common = new HashMap<>();
        common.put("keeperId", keeperId);
        SafetyHttp.setCommonBodyParams(common);
        TaskType.clear();
        TaskType.initCardsInfo(cardTypes, from);
        ArrayList<Card> cards = new ArrayList<>();
        for (String type : cardTypes.split(",")) {
            cards.addAll(TaskType.createRandomCard(type.trim()));
        }
        Intent intent = new Intent(from, CardDetectionActivity.class);
        intent.putExtra(CardDetectionActivity.EXTRA_CARDS, cards);
        from.startActivity(intent);
    }

    /** The card the detector looks for (a local type of TaskType). */
    public void setDetectLabel(int label) {
        detector.setTargetLabel(label);
    }

    public ImageDetector.DetectionInfo detect(byte[] data, int width, int height) {
        return detector.detect(data, width, height);
    }

    public void callbackOut(int code, String msg) {
        deliver(code, msg, null);
    }

    public void callbackOut(int code, String msg, String fieldMiss) {
        deliver(code, fieldMiss == null ? msg : msg + ": " + fieldMiss, null);
    }

    /** The collection is done: the OCR data goes to the caller. */
    public void quitAndCallback(JSONObject data) {
        deliver(CODE_OK, "ok", data);
    }

    /** Finish notices for the preview main page; this main page has no preview to close. */
    public void executeFinish(int step, JSONObject data) {
        Log.i("GodManager", "finish step " + step + " on main page " + getMainPage());
    }

    public void executeFinish(int step) {
        executeFinish(step, null);
    }

    private void deliver(int code, String msg, JSONObject data) {
        Log.i("GodManager", "callbackOut " + code + " " + msg);
        if (callback != null) {
            callback.onResult(code, msg, data);
        }
    }
}
