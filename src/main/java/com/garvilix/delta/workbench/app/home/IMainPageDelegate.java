/*
 * Holds the main page's lifecycle work for an Activity that forwards its callbacks here. onCreate
 * stores the activity, listens for logout and kick-off local broadcasts, tells push that login
 * succeeded, and defers both the upgrade check and the onMainActivityCreated hook. onResume
 * prompts for GPS or notification settings, and back presses use a two-press exit. onDestroy
 * undoes the registration and releases the activity. Every method reads the stored activity, so
 * onCreate must run first.
 */
package com.garvilix.delta.workbench.app.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.sdk.onehotpatch.commonstatic.PatchManager;
import com.didi.sdk.util.SystemUtil;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.app.CFWBApplication;
import com.garvilix.delta.workbench.base.BaseActivity;
import com.garvilix.delta.workbench.common.task.TaskScheduler;
import com.garvilix.delta.workbench.location.store.ReverseLocationStore;
import com.garvilix.delta.workbench.push.PushHelper;
import com.garvilix.delta.workbench.util.AlertUtil;
import com.garvilix.delta.workbench.util.DeviceUtil;
import com.garvilix.delta.workbench.util.DidiStatistics;
import com.garvilix.delta.workbench.util.UpgradeHelper;

import java.util.Timer;
import java.util.TimerTask;

public class IMainPageDelegate {
    private Activity mActivity;
    private boolean isExit = false;
    private Handler myHandler = new Handler();

    public void onCreate(Activity activity) {
        mActivity = activity;
        registerBroadcastReceiver();
        PushHelper.notifyLoginSuccess();
        delayLoad();
    }

    /**
     * The upgrade check waits for the decor view to run its post and then for one more handler
     * message, so it runs after onCreate has returned. The hook is queued on the shared default
     * TaskScheduler.
     */
    private void delayLoad() {
        mActivity.getWindow().getDecorView().post(
                () -> myHandler.post(
                        () -> UpgradeHelper.checkUpgrade(mActivity, false)));
        TaskScheduler.getDefault().scheduleUiTask(new Runnable() {
            @Override
            public void run() {
                onMainActivityCreated();
            }
        }, 2);
    }

    /**
     * Empty hook for subclasses, reached only through the task queued in delayLoad.
     */
    protected void onMainActivityCreated() {
    }

    /**
     * The first press sets isExit and starts a timer that clears the flag after 2000 ms and then
     * ends its own thread. A press inside that window finishes the activity, calls the application
     * exit and then System.exit. For example, presses 1.5 s apart exit, while presses 2.5 s apart
     * only show the toast twice.
     */
    private void exitByDoubleClick() {
        if (!isExit) {
            isExit = true;
            AlertUtil.toast(R.string.ask_quit);
            final Timer timer = ShadowTimer.newTimer("\u200bcom.garvilix.delta.workbench.app.home.IMainPageDelegate");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            mActivity.finish();
            CFWBApplication.exit();
            System.exit(0);
        }
    }

    private void registerBroadcastReceiver() {
        final String ACTION_ACCOUNT_LOGOUT = "ACTION_ACCOUNT_LOGOUT";
        final String ACTION_ACCOUNT_KICK_OFF = "ACTION_ACCOUNT_KICK_OFF";
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ACCOUNT_LOGOUT);
        filter.addAction(ACTION_ACCOUNT_KICK_OFF);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);
    }

    /**
     * Either registered action finishes the activity. The null check covers mActivity already
     * having been released.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            String action = intent.getAction();
            if ("ACTION_ACCOUNT_LOGOUT".equals(action) ||
                    "ACTION_ACCOUNT_KICK_OFF".equals(action)) {
                if (mActivity != null)
                    mActivity.finish();
            }
        }
    };

    public void onBackPressed() {
        exitByDoubleClick();
    }


    public void onStart() {
        // 反地理位置
        ReverseLocationStore.getsInstance().reverseLocAddress(mActivity,
                373, "YOUR_MAP_API_KEY");
    }


    /**
     * If GPS is present but off, the dialog is shown and the method returns, so the notification
     * check waits for a later resume. A device without GPS only logs a NoGPS event with its brand
     * and model, then goes on. Both casts need the activity to be a BaseActivity.
     */
    public void onResume() {
        if (DeviceUtil.hasGPSDevice(mActivity)) {
            if (!DeviceUtil.isGPSOpen(mActivity)) {
                ((BaseActivity) mActivity).showOpenGpsDialog();
                return;
            }
        } else {
            DidiStatistics.onEvent("NoGPS", Build.BRAND + " " + SystemUtil.getModel());
        }
        if (!DeviceUtil.checkNotifySetting(mActivity)) {
            ((BaseActivity) mActivity).showEnableNotificationDialog();
        }
    }

    public void onPause() {

    }

    /**
     * mActivity is still needed for unregistering and for the patch check, so it is nulled last.
     * clear() empties the same default TaskScheduler that delayLoad and the scheme processors
     * queue on.
     */
    public void onDestroy() {
        TaskScheduler.getDefault().clear();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        PatchManager.checkHasNewPatchAndKillProcess(mActivity);
        mActivity = null;
    }
}
