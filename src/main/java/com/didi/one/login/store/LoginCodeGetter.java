/*
 * On each change notice it reads the body of the newest inbox SMS and passes the first lone
 * four-digit run in that body to the callback.
 */
package com.didi.one.login.store;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox and hands on the verification code of the newest message that holds one.
 */
public class LoginCodeGetter extends ContentObserver {
    /**
     * Matches four digits with no digit directly before or after them: in "12345 or 6789" the
     * five-digit run fails and 6789 matches.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");

    public interface Callback {
        void onReceive(String code);
    }

    private final Context mContext;
    private final Callback mCallback;

    public LoginCodeGetter(Handler handler, Context context, Callback callback) {
        super(handler);
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Sorting by date descending puts the newest message first; only the body column is
        // fetched, and try-with-resources closes the cursor.
        try (Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                // String.valueOf turns a null body into "null", which has no digits and so yields
                // no callback.
                Matcher m = CODE.matcher(String.valueOf(cursor.getString(0)));
                if (m.find() && mCallback != null) {
                    mCallback.onReceive(m.group(1));
                }
            }
        } catch (RuntimeException ignored) {
            // no SMS provider or no permission to read it
        }
    }
}
