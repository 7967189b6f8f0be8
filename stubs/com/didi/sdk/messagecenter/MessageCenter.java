// Stand-in for the maker's push message center (MessageCenter): keeps the subscriptions; messages arriving on
// the push channel (onTopicMessage: topic + Wire bytes, onExternalMessage) reach the handlers of the classes
// bound to that topic; start/stop/login/send track the connection (the channel itself is a host device).
// On connecting it reads, as the SDK does, the channel address (SPI DiDiPushDataGenerator), the user data (the
// DRouter service "nimble") and the position (SPI LocationDataGenerator2) into its state, and tells the SPI
// LogEventListeners of each connect and disconnect.
package com.didi.sdk.messagecenter;

import android.content.Context;

import com.didi.drouter.api.DRouter;
import com.didi.drouter.service.AnyAbility;
import com.didi.sdk.data.LocationDataGenerator2;
import com.didi.sdk.messagecenter.annotations.Subscriber;
import com.didi.sdk.messagecenter.interfaces.IHandler;
import com.didi.sdk.messagecenter.model.BaseMessage;
import com.didi.sdk.messagecenter.model.ExternalMessage;
import com.didi.sdk.protobuf.BinaryMsg;
import com.didi.sdk.push.PushLog;
import com.didi.sdk.push.dpush.DiDiPushDataGenerator;
import com.didi.sdk.push.log.LogEventListener;
import com.didichuxing.foundation.spi.ServiceLoader;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MessageCenter {

    private static final class Subscription {
        final Class<?> type;
        IHandler<Object> handler;

        Subscription(Class<?> type) {
            this.type = type;
        }
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public <T> Binder<T> subscribe(Class<T> type) {
            return new Binder<>(context, type);
        }
    }

    public static final class Binder<T> {
        private final Context context;
        private final Class<T> type;

        Binder(Context context, Class<T> type) {
            this.context = context;
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        public void handler(IHandler<T> handler) {
            if (handler instanceof ExternalMessage.Handler) {
                ((ExternalMessage.Handler) handler).attach(context.getApplicationContext());
            }
            Subscription s = new Subscription(type);
            s.handler = (IHandler<Object>) handler;
            synchronized (SUBSCRIPTIONS) {
                SUBSCRIPTIONS.add(s);
            }
        }
    }

    private static final List<Subscription> SUBSCRIPTIONS = new ArrayList<>();
    private static final List<BinaryMsg> OUTBOX = new ArrayList<>();
    private static Context sContext;
    private static boolean sStarted;
    private static boolean sLoggedIn;
    private static volatile String sState = "disconnected";

    private MessageCenter() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInited() {
        return sContext != null;
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static void startPush() {
        sStarted = true;
        onConnection();
    }

    public static void stopPush() {
        sStarted = false;
        onConnection();
    }

    public static void notifyLoginSuccess(Context context) {
        sLoggedIn = true;
        onConnection();
    }

    public static void release(Context context) {
        sLoggedIn = false;
        sStarted = false;
        onConnection();
    }

    /** "connected" or "disconnected", then what the connection was made with. */
    public static String getState() {
        return sState;
    }

    private static synchronized void onConnection() {
        boolean connected = isConnected();
        if (connected == sState.startsWith("connected")) {
            return;
        }
        Map<String, Object> attrs = new LinkedHashMap<>();
        if (connected) {
            DiDiPushDataGenerator channel = ServiceLoader.load(DiDiPushDataGenerator.class).get();
            if (channel != null) {
                attrs.put("host", channel.getIP() + ":" + channel.getPort());
                attrs.put("app_id", channel.getAppId());
                attrs.put("role", channel.getPushRole());
            }
            Object user = DRouter.getService(AnyAbility.class, "nimble");
            if (user instanceof AbsMessageCenterDataGenerator) {
                AbsMessageCenterDataGenerator data = (AbsMessageCenterDataGenerator) user;
                attrs.put("app_type", data.getAppType());
                attrs.put("uid", data.getUid());
                attrs.put("city", data.getCityID());
                attrs.put("channel", data.getChannelID());
            }
            LocationDataGenerator2 location = ServiceLoader.load(LocationDataGenerator2.class).get();
            if (location != null) {
                attrs.put("lat", location.getLat(sContext));
                attrs.put("lng", location.getLng(sContext));
                attrs.put("accuracy", location.getAccuracy(sContext));
            }
        }
        sState = (connected ? "connected " : "disconnected ") + attrs;
        for (LogEventListener listener : ServiceLoader.load(LogEventListener.class)) {
            listener.onLogEvent(connected ? "push_connect" : "push_disconnect", attrs);
        }
    }

    public static boolean isConnected() {
        return sStarted && sLoggedIn;
    }

    /** Queues an upstream message on the connection; false while it is down. */
    public static boolean send(int type, BinaryMsg msg) {
        if (!isConnected()) {
            PushLog.log(android.util.Log.WARN, "send " + type + " while disconnected");
            return false;
        }
        synchronized (OUTBOX) {
            OUTBOX.add(msg);
        }
        return true;
    }

    public static List<BinaryMsg> drainOutbox() {
        synchronized (OUTBOX) {
            List<BinaryMsg> out = new ArrayList<>(OUTBOX);
            OUTBOX.clear();
            return out;
        }
    }

    private static List<Subscription> subscriptions() {
        synchronized (SUBSCRIPTIONS) {
            return new ArrayList<>(SUBSCRIPTIONS);
        }
    }

    /** A message of a push topic: decoded into the Wire type of each BaseMessage class bound to it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int onTopicMessage(int topic, byte[] data) throws Exception {
        int delivered = 0;
        for (Subscription s : subscriptions()) {
            Subscriber sub = s.type.getAnnotation(Subscriber.class);
            if (sub == null || sub.topicInt() != topic || !BaseMessage.class.isAssignableFrom(s.type)) {
                continue;
            }
            Type generic = s.type.getGenericSuperclass();
            Class<? extends Message> payloadType = (Class<? extends Message>)
                    ((ParameterizedType) generic).getActualTypeArguments()[0];
            BaseMessage message = (BaseMessage) s.type.newInstance();
            message.msg = new Wire().parseFrom(data, payloadType);
            s.handler.handle(message);
            delivered++;
        }
        return delivered;
    }

    /** A message of the outside channels; clicked is true when the user tapped its notification. */
    public static int onExternalMessage(ExternalMessage message, boolean clicked) {
        int delivered = 0;
        for (Subscription s : subscriptions()) {
            if (s.type == ExternalMessage.class) {
                Object handler = s.handler;
                if (clicked && handler instanceof ExternalMessage.Handler) {
                    ((ExternalMessage.Handler) handler).click(message);
                } else {
                    s.handler.handle(message);
                }
                delivered++;
            }
        }
        return delivered;
    }

    public static void clearSubscriptions() {
        synchronized (SUBSCRIPTIONS) {
            SUBSCRIPTIONS.clear();
        }
    }
}
