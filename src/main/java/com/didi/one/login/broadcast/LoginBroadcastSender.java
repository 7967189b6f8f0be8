/*
 * Broadcasts login-success and logout events within the app's own permission scope, pairing with
 * LoginReceiver, which registers for the same two actions under the same permission string.
 */
package com.didi.one.login.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LoginBroadcastSender {
    /**
     * Prefix only; both sending methods append the caller's package name, so each app gets its own
     * permission.
     */
    public static String PERMISSION = "com.didi.passenger.sdk.login.permission.broadcast.";
    public static String ACTION_LOGIN_SUCCESS = "action_login_suscess";
    public static String ACTION_LOGIN_OUT = "action_login_out";

    public static String TAG="tt";
    /**
     * 登陆成功后，发送广播
     * @param context
     * @param extras
     */
    public static void sendLoginSuccessBroadcast(Context context, Bundle extras) {
        Log.d(TAG,"LoginBroadcastSender sendLoginSuccessBroadcast");
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_LOGIN_SUCCESS);
            intent.putExtras(extras);
            // Only receivers holding the package-specific permission get this broadcast, and the
            // extras carry the login result through to LoginReceiver.onNotify.
            context.sendBroadcast(intent, PERMISSION + context.getPackageName());
            Log.d(TAG,"LoginBroadcastSender sendLoginSuccessBroadcast done.");
        }
    }

    public static void sendLoginOutBroadcast(Context context) {
        Log.d(TAG,"LoginBroadcastSender sendLoginOutBroadcast");
        if(context != null) {
            String permission = PERMISSION + context.getPackageName();
            context.sendBroadcast(new Intent(ACTION_LOGIN_OUT), permission);
        }
    }
}
