// Stand-in for the maker's push message center (MessageCenter): a message of the outside push channels; the Handler shows a notification (icon given), reports
// clicks and pass-through messages.
package com.didi.sdk.messagecenter.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.didi.sdk.messagecenter.interfaces.IHandler;

public class ExternalMessage {
    public String body;
    public String title;
    public boolean passThrough;

    public static class Handler implements IHandler<ExternalMessage> {
        private final int smallIcon;
        private Context context;

        public Handler(int smallIcon) {
            this.smallIcon = smallIcon;
        }

        public void attach(Context context) {
            this.context = context;
        }

        @Override
        public void handle(ExternalMessage msg) {
            if (msg.passThrough) {
                onPassThroughMessageArrive(msg);
                return;
            }
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            }
            nm.notify(msg.body == null ? 0 : msg.body.hashCode(), new NotificationCompat.Builder(context, "push")
                    .setSmallIcon(smallIcon).setContentTitle(msg.title).setContentText(msg.body).build());
        }

        /** The user tapped the notification of this message. */
        public void click(ExternalMessage msg) {
            onMessageClick(msg);
        }

        protected void onMessageClick(ExternalMessage externalMessage) {
        }

        protected void onPassThroughMessageArrive(ExternalMessage externalMessage) {
        }
    }
}
