/*
 * Reports login state and token from LoginFacade, and turns local login, logout and kick-off
 * broadcasts into authentication change events for registered listeners. The constructor queues
 * the broadcast receiver's registration on the UI thread, so broadcasts sent before that task runs
 * are not seen. Listeners are kept in a synchronized Vector, and the receiver copies it before
 * dispatch, so a listener can add or remove listeners during a callback without disturbing the
 * loop. The receiver is unregistered only in finalize.
 */
package com.garvilix.delta.workbench.swarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.sdk.util.UiThreadHandler;
import com.didichuxing.swarm.toolkit.AuthenticationChangeEvent;
import com.didichuxing.swarm.toolkit.AuthenticationService;
import com.didichuxing.swarm.toolkit.OnAuthenticationStateChangeListener;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.login.LoginFacade;

import java.util.Vector;

public class AuthenticationServiceImpl implements AuthenticationService {

    /**
     * Vector synchronizes each add, remove and toArray, so listeners can be managed from any
     * thread while the receiver copies them.
     */
    private final Vector<OnAuthenticationStateChangeListener> mListeners = new Vector<>();
    /**
     * Local broadcasts stay inside this app process; the manager is taken from the application
     * context when this object is built.
     */
    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(BaseApplication.getAppContext());

    public AuthenticationServiceImpl(){
        // Registration is posted rather than done inline, so it runs on the UI thread after the
        // constructor has returned.
        UiThreadHandler.post(() -> {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_ACCOUNT_KICK_OFF");
            filter.addAction("ACTION_ACCOUNT_LOGIN");
            filter.addAction("ACTION_ACCOUNT_LOGOUT");
            bm.registerReceiver(mLoginStatusListener, filter);
        });
    }

    private BroadcastReceiver mLoginStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            AuthenticationChangeEvent event;
            // The snapshot is taken before the event is built, so a listener added after this line
            // misses this broadcast.
            OnAuthenticationStateChangeListener[] listeners = mListeners.toArray(new OnAuthenticationStateChangeListener[mListeners.size()]);
            // Matching ignores case, and logout and kick-off both mean signed out: the action
            // "ACTION_ACCOUNT_KICK_OFF" yields an event carrying false.
            if ("ACTION_ACCOUNT_LOGOUT".equalsIgnoreCase(action) || "ACTION_ACCOUNT_KICK_OFF".equalsIgnoreCase(action)) {
                event = new AuthenticationChangeEvent(AuthenticationServiceImpl.this, false);
            } else if ("ACTION_ACCOUNT_LOGIN".equalsIgnoreCase(action)) {
                event = new AuthenticationChangeEvent(AuthenticationServiceImpl.this, true);
            } else {
                // Any other action falls back to the live login state; the filter above delivers
                // only the three named actions, so this branch runs only if more actions are added
                // to it.
                boolean isLogin = isAuthenticated();
                event = new AuthenticationChangeEvent(AuthenticationServiceImpl.this, isLogin);
            }
            for (OnAuthenticationStateChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onAuthenticationStateChanged(event);
                }
            }
        }
    };

    @Override
    public boolean isAuthenticated() {
        return LoginFacade.isLoginNow();
    }

    @Override
    public String getToken() {
        return LoginFacade.getToken();
    }

    @Override
    public void addAuthenticationChangeListener(OnAuthenticationStateChangeListener listener) {
        // Null is ignored, but duplicates are kept, so a listener added twice receives each event
        // twice.
        if (listener != null){
            mListeners.add(listener);
        }
    }

    @Override
    public void removeAuthenticationChangeListener(OnAuthenticationStateChangeListener listener) {
        if (listener != null){
            // Vector.remove drops only the first matching entry, so a listener added twice needs
            // two removals.
            mListeners.remove(listener);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // The receiver is unregistered only here, when this object is finalized.
        if(bm!=null && mLoginStatusListener!=null){
            bm.unregisterReceiver(mLoginStatusListener);
        }
        super.finalize();
    }
}
