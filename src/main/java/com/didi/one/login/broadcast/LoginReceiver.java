/*
 * Base receiver that subscribes at runtime to the login-success or logout broadcast and turns
 * either one into a single onNotify callback. Callers register through the static helpers and pair
 * them with unRegister; subclasses implement onNotify and tell the two events apart by whether the
 * Bundle is null.
 */
package com.didi.one.login.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public abstract class LoginReceiver extends BroadcastReceiver{
    
    public static void registerLoginOutReceiver(Context context, LoginReceiver receiver) {
        Log.d(LoginBroadcastSender.TAG,"LoginReceiver registerLoginOutReceiver");
        if(checkNull(context, receiver)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LoginBroadcastSender.ACTION_LOGIN_OUT);
            intentFilter.setPriority(1);
            // The permission argument here restricts who may send to this receiver, matching the
            // permission LoginBroadcastSender attaches, so only senders holding it reach onNotify.
            context.registerReceiver(receiver, intentFilter, LoginBroadcastSender.PERMISSION + context.getPackageName(), null);
        }
    }
    
    public static void registerLoginSuccessReceiver(Context context, LoginReceiver receiver) {
        Log.d(LoginBroadcastSender.TAG,"LoginReceiver registerLoginSuccessReceiver");
        if(checkNull(context, receiver)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LoginBroadcastSender.ACTION_LOGIN_SUCCESS);
            intentFilter.setPriority(1);
            context.registerReceiver(receiver, intentFilter, LoginBroadcastSender.PERMISSION + context.getPackageName(), null);
        }
    }
    
    public static void unRegister(Context context, LoginReceiver receiver) {
        if(checkNull(context, receiver)) {
            try {
                // Android throws if the receiver was never registered or was already removed; the
                // catch turns that into a log line, so a repeated call does not crash.
                context.unregisterReceiver(receiver);
            }catch (Exception e) {
                Log.d("LoginReceiver", "unRegister failed");
            }
        }
    }
    
    private static boolean checkNull(Context context, LoginReceiver receiver) {
        return context != null && receiver != null;
    }
    
    /**
     * 通知执行
     * @param extras  
     */
    public abstract void onNotify(Bundle extras);

    /**
     * Success forwards the broadcast's extras and logout passes null, so a null Bundle means
     * logout unless a success broadcast arrived without extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LoginBroadcastSender.TAG,"LoginReceiver onReceive");
        String action = intent.getAction();
        if(action.equals(LoginBroadcastSender.ACTION_LOGIN_SUCCESS)) {
            onNotify(intent.getExtras());
        }else if(action.equals(LoginBroadcastSender.ACTION_LOGIN_OUT)){
            onNotify(null);
        }
    }
}
