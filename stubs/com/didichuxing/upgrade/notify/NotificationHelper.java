// Stand-in for the maker's app-upgrade SDK: the download progress and "tap to install" notifications (texts and icon from the host).
package com.didichuxing.upgrade.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.didichuxing.upgrade.sdk.UpgradeConfig;

import java.io.File;

public final class NotificationHelper {
    private static final NotificationHelper INSTANCE = new NotificationHelper();
    private static final String CHANNEL = "upgrade";
    private static final int LOADING_ID = 0x2001;
    private static final int INSTALL_ID = 0x2002;

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    private NotificationManager manager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        }
        return nm;
    }

    private NotificationCompat.Builder builder(Context context) {
        UpgradeConfig.IGetNotifyParams p = UpgradeConfig.iGetNotifyParams;
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL);
        if (p != null) {
            b.setSmallIcon(p.getIconId()).setContentTitle(p.getNotifyTitle()).setContentText(p.getNotifyText())
                    .setTicker(p.getNotifyTicker());
        } else {
            b.setSmallIcon(android.R.drawable.stat_sys_download);
        }
        return b;
    }

    public void sendDownloadingNotify(Context context) {
        refreshLoadingNotify(context, 0);
    }

    public void refreshLoadingNotify(Context context, int progress) {
        manager(context).notify(LOADING_ID, builder(context).setOngoing(true).setProgress(100, progress, false).build());
    }

    public void removeLoadingNotify(Context context) {
        manager(context).cancel(LOADING_ID);
    }

    public void sendInstallNotify(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        manager(context).notify(INSTALL_ID, builder(context).setAutoCancel(true).setContentIntent(pi).build());
    }
}
