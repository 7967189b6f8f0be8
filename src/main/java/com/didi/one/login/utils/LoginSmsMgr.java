/*
 * Opens the system messaging app to send an SMS, then watches the SMS provider so registered
 * listeners hear when a new message appears. sendSms registers the listener and the
 * ContentObserver and, if READ_SMS is granted, records the current message count and newest date
 * as a baseline in mMaxDate and mSmsCount. When the observer sees a change under the conversations
 * URI, it calls checkSmsState, which compares fresh values with that baseline and hands each
 * listener a cursor on the newest message. Listeners and observers stay registered until the
 * caller removes them.
 */
package com.didi.one.login.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.didi.sdk.util.SingletonHolder;

import java.util.ArrayList;
import java.util.List;

public class LoginSmsMgr {
    public static final String TAG = "LoginSmsMgr";

    public static final int SMS_FAILED = -9000;
    public static final int SMS_SUCCESS = 9000;
    public static final int SMS_SENDING = 9001;

    Uri mSmsUri = Uri.parse("content://sms");
    Uri mConversationsUri = Uri.parse("content://mms-sms/conversations");
    /**
     * Message count recorded by the last sendSms that had READ_SMS; 0 before any such call.
     */
    int mSmsCount = 0;
    /**
     * Date of the newest message recorded by the last sendSms that had READ_SMS; 0 before any such
     * call.
     */
    long mMaxDate = 0;

    private List<SmsListener> mListeners = new ArrayList<SmsListener>();

    private LoginSmsMgr() {

    }

    public static LoginSmsMgr getInstance() {
        // SmsObserver reaches the manager through this call, so it compares against the baseline
        // stored in whatever object this returns.
        return SingletonHolder.getInstance(LoginSmsMgr.class);
    }

    public void sendSms(Context c, String phoneNumber, String content,
                        SmsObserver observer, SmsListener listener) {
        registerSmsListener(listener);
        registerSmsObserver(c, observer);
        // Without READ_SMS the provider is not queried and the previous baseline stays in place.
        if (checkUserPermission(c, Manifest.permission.READ_SMS)) {
            mSmsCount = getSmsCount(c);
            mMaxDate = getMaxDate(c);
            Log.d(TAG, "[sendSms] mSmsCount: " + mSmsCount + ", mMaxDate: " + mMaxDate);
        }
        Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", content);
        // An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(c instanceof Activity)) {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(sendIntent);
    }


    public void registerSmsObserver(Context c, ContentObserver observer) {
        // Passing true for descendants means a change under any single conversation URI also
        // reaches the observer.
        c.getContentResolver().registerContentObserver(mConversationsUri, true, observer);
    }

    public void unregisterSmsObserver(Context c, ContentObserver observer) {
        c.getContentResolver().unregisterContentObserver(observer);
    }

    public void registerSmsListener(SmsListener smsListener) {
        synchronized (mListeners) {
            // The list accepts duplicates, so a listener added twice is called twice, and each
            // remove drops only one copy.
            mListeners.add(smsListener);
        }
    }

    public void unregisterSmsListener(SmsListener smsListener) {
        synchronized (mListeners) {
            mListeners.remove(smsListener);
        }
    }

    public void checkSmsState(Context c) {
        long maxDate = getMaxDate(c);
        int smsCount = getSmsCount(c);
        Log.d(TAG, "[checkSmsState] id: " + maxDate + ", count: " + smsCount);
        // The check passes when the newest date is later or the count has grown; -1 means the date
        // query returned no cursor, so nothing is reported. Example: with a baseline of 40
        // messages, a count of 41 calls the listeners.
        if (maxDate != -1 && (maxDate > mMaxDate || smsCount > mSmsCount)) { //短信内容变化
            Log.d(TAG, "[checkSmsState] mListeners called.");
            synchronized (mListeners) {
                // Iterating over a copy lets a listener unregister itself inside onSmsChanged
                // without breaking the loop.
                ArrayList<SmsListener> temp = new ArrayList<SmsListener>();
                temp.addAll(mListeners);
                for (SmsListener l : temp) {
                    // Each listener gets its own cursor on the newest message; the listener
                    // closes it.
                    Cursor c2 = getLatestSms(c);
                    // A missing or empty result skips this listener, and the cursor is closed here
                    // because no listener takes it.
                    if (c2 == null || c2.getCount() == 0) {
                        if (c2 != null) {
                            c2.close();
                        }
                        continue;
                    }
                    c2.moveToFirst();
                    l.onSmsChanged(c2);
                }
            }
        }
    }

    public boolean checkUserPermission(Context c, String p) {

        PackageManager pm = c.getPackageManager();
        return pm.checkPermission(p, c.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public long getMaxDate(Context c) {
        // The limit is carried inside the sort-order argument, so only the row with the highest
        // _id comes back.
        Cursor cr = c.getContentResolver().query(mSmsUri, new String[] {"date"}, null,null, "_id DESC limit 1");
        // The result is -1 when the query gives no cursor and 0 when the table is empty;
        // checkSmsState treats -1 as unknown.
        long maxDate = -1;
        if (cr != null) {
            if (cr.getCount() > 0) {
                cr.moveToFirst();
                maxDate = cr.getLong(cr.getColumnIndex("date"));
            } else {
                maxDate = 0;
            }
            cr.close();

        }

        return maxDate;
    }

    public int getSmsCount(Context context) {
        int smsCount = 0;

        // Any exception thrown by the query leaves the count at 0.
        try {
            Cursor myCur = context.getContentResolver().query(
                    mSmsUri, null,
                    "address is not null", null, "date DESC");
            if (myCur != null) {
                smsCount = myCur.getCount();
                myCur.close();
            }
        } catch (Exception e) {
        }

        return smsCount;
    }


    /**
     * The result may be null; otherwise the caller owns the cursor and must close it.
     */
    public Cursor getLatestSms(Context c) {
        return c.getContentResolver().query(mSmsUri,
                null, null, null, "_id DESC limit 1");
    }


    public static interface SmsListener {
        public void onSmsChanged(Cursor c);
    }

    public static class SmsObserver extends ContentObserver {
        private Context mContext;
        private Handler mHandler;

        public SmsObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // READ_SMS is checked again on every change because it is only checked once in
            // sendSms.
            if (LoginSmsMgr.getInstance().checkUserPermission(mContext,
                    Manifest.permission.READ_SMS)) {
                LoginSmsMgr.getInstance().checkSmsState(mContext);
            }
        }
    }

}
