/*
 * Connects the app to the push message center. init starts MessageCenter and subscribes two
 * handlers: one turns notice messages on a numeric topic into JSON and sends them as a local
 * broadcast, and one handles external notification messages. Clicks on those notifications are
 * passed to ExternalMsg.portal, and their pass-through payloads are passed to playTTS. stop halts
 * push and releases the center, and notifyLoginSuccess starts push again and reports the login.
 * Message bodies are parsed by getGTMessage, and broadcastMessage is public so other code can also
 * use it.
 */
package com.garvilix.delta.workbench.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.messagecenter.MessageCenter;
import com.didi.sdk.messagecenter.annotations.Subscriber;
import com.didi.sdk.messagecenter.interfaces.IHandler;
import com.didi.sdk.messagecenter.model.BaseMessage;
import com.didi.sdk.messagecenter.model.ExternalMessage;
import com.didi.sdk.protobuf.BinaryMsg;
import com.didi.sdk.protobuf.BlueWhaleNoticeReq;
import com.didi.sdk.push.PushLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.app.SplashActivity;
import com.garvilix.delta.workbench.common.task.TaskScheduler;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.push.model.ExternalMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    private static Logger sLogger = LoggerFactory.getLogger("PushHelper");

    /**
     * Private constructor, because every member is static.
     */
    private PushHelper() {
    }

    public static final void init() {
        Application context = BaseApplication.getAppContext();
        PushLog.setLevel(Log.INFO);
        // MessageCenter.init runs before both subscriptions, and each subscription calls
        // MessageCenter.create on the same application context.
        MessageCenter.init(context);
        addExternalPushListener();
        addDiDiPushListener();
    }

    private static void addDiDiPushListener() {
        MessageCenter.create(BaseApplication.getAppContext()).subscribe(BlueWhaleNoticeMSg.class).handler(new IHandler<BlueWhaleNoticeMSg>() {
            @Override
            public void handle(BlueWhaleNoticeMSg msg) {
                sLogger.infoEvent("onReceive", "msgType", msg.msg);
                BlueWhaleNoticeReq blueWhaleNoticeReq = msg.msg;
                // A message with no payload is logged and dropped without a broadcast.
                if (blueWhaleNoticeReq != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Each payload field is copied under its own name, and JSONObject.put
                        // leaves out a key whose value is null.
                        jsonObject.put("id", blueWhaleNoticeReq.id);
                        jsonObject.put("content", blueWhaleNoticeReq.content);
                        jsonObject.put("link", blueWhaleNoticeReq.link);
                        jsonObject.put("title", blueWhaleNoticeReq.title);
                        jsonObject.put("typeId", blueWhaleNoticeReq.typeId);
                        jsonObject.put("typeName", blueWhaleNoticeReq.typeName);
                        jsonObject.put("imgType", blueWhaleNoticeReq.imgType);

                        // Receivers registered for event.NEW_DMC_MESSAGE get the JSON text in the
                        // data extra.
                        broadcastMessage("event.NEW_DMC_MESSAGE", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The topic number ties this message type to its subscription in addDiDiPushListener, and the
     * payload is typed as BlueWhaleNoticeReq.
     */
    @Subscriber(topicInt = 3329)
    public static class BlueWhaleNoticeMSg extends BaseMessage<BlueWhaleNoticeReq> {
    }

    private static final void addExternalPushListener() {
        Context context = BaseApplication.getAppContext();
        MessageCenter.create(context)
                .subscribe(ExternalMessage.class)
                .handler(new ExternalMessage.Handler(R.drawable.ic_notification_smallicon) {


                    private void handleMsgClick(ExternalMsg externalMsg) {
                        if (externalMsg != null) {
                            externalMsg.portal();
                        }
                    }

                    @Override
                    protected void onMessageClick(ExternalMessage externalMessage) {
                        sLogger.infoEvent("onMessageClick: " + externalMessage.body);
                        // The superclass handling runs before the body is parsed. A null parse
                        // result is ignored later by handleMsgClick.
                        super.onMessageClick(externalMessage);
                        final ExternalMsg externalMsg = getGTMessage(externalMessage.body);
                        if (ActivityLifecycleManager.getInstance().isMainActivityRunning()) {
                            handleMsgClick(externalMsg);
                        } else {
                            // 主页未运行时先启动闪屏页，稍后再处理点击
                            Intent intent = new Intent(context, SplashActivity.class);
                            // Starting an activity from an application context needs
                            // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes activities above an
                            // existing splash instance in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // The click is handled on the UI thread after a delay of 4 in
                            // TaskScheduler's unit, and it uses the message object that was parsed
                            // above.
                            TaskScheduler.getDefault().scheduleUiTask(() -> handleMsgClick(externalMsg), 4);
                        }
                    }

                    @Override
                    protected void onPassThroughMessageArrive(ExternalMessage externalMessage) {
                        super.onPassThroughMessageArrive(externalMessage);
                        sLogger.infoEvent("onPassThroughMessageArrive: " + externalMessage.body);
                        // Pass-through messages are logged and handed to the superclass first,
                        // then ignored while the user is logged out.
                        if (!LoginFacade.isLoginNow()) {
                            return;
                        }
                        final ExternalMsg externalMsg = getGTMessage(externalMessage.body);
                        if (externalMsg != null) {
                            //通知直接播放
                            externalMsg.playTTS();
                        }
                    }

                });
    }

    public static final void stop() {
        Application context = BaseApplication.getAppContext();
        // stopPush runs before release, so push stops while MessageCenter is still set up.
        MessageCenter.stopPush();
        MessageCenter.release(context);
    }

    public static void notifyLoginSuccess() {
        Application context = BaseApplication.getAppContext();
        // Push starts before the login is reported to MessageCenter, so this is meant to be called
        // after a successful login.
        MessageCenter.startPush();
        MessageCenter.notifyLoginSuccess(context);
    }

    public static void sendMessage(int type, BinaryMsg binaryMsg) {
        MessageCenter.send(type, binaryMsg);
    }

    public static boolean isConnected() {
        return MessageCenter.isConnected();
    }

    /**
     * Empty input gives null. Malformed JSON also gives null.
     */
    public static ExternalMsg getGTMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            // A new Gson is created on each call. Gson's JsonSyntaxException is a subclass of
            // JsonParseException, so it is caught here, and the text "null" also gives null from
            // fromJson.
            return new Gson().fromJson(msg, ExternalMsg.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void broadcastMessage(String action, String str) {
        // The broadcast stays inside the app process, so only receivers registered with
        // LocalBroadcastManager see it, and they read the payload from the data extra.
        Intent intent = new Intent(action);
        intent.putExtra("data", str);
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
    }

}
