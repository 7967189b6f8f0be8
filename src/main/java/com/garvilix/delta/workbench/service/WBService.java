/*
 * Background service whose one known action renews the passport ticket by exchanging the current
 * SSO token, and only while a user is logged in.
 */
package com.garvilix.delta.workbench.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.garvilix.delta.workbench.login.LoginFacade;

public class WBService extends IntentService {
    public static final String ACTION_LOOP_PASSPORT_TICKET = "ACTION_LOOP_PASSPORT_TICKET";

    private Logger mLogger = LoggerFactory.getLogger(getClass());

    public WBService() {
        super("WBService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Intents without an action are dropped, and the login check below means a logout stops
        // any queued renewal from running.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (!LoginFacade.isLoginNow()) {
            return;
        }

        final String action = intent.getAction();
        mLogger.debugEvent("onHandleIntent", "Action", action);

        // Other actions are logged and otherwise ignored.
        if (ACTION_LOOP_PASSPORT_TICKET.equals(action)) {
            LoginFacade.exchangeTicket(LoginFacade.getSSOToken(), true, null);
        }
    }
}
