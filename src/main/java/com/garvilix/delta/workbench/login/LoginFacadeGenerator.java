/*
 * Contract that a login implementation must fulfil for LoginFacade, which obtains one through
 * ServiceLoader. exchangeTicket and removeLoginListener have empty defaults. An implementation
 * that keeps them gets a ticket exchange that never calls its listener.
 */
package com.garvilix.delta.workbench.login;

import android.app.Activity;
import android.app.Application;

public interface LoginFacadeGenerator {
    void init(Application context);

    String getToken();

    String getSSOToken();

    String getPhone();

    String getUid();

    boolean isLoginNow();

    void logout(boolean kickoff);

    void login(Activity activity, LoginCallback loginCallback);

    default void exchangeTicket(String lanJingTicket, boolean showErrorToast, LoginFacade.OnExchangeTicketListener listener) {
    }

    String getCountryCode();

    void onTerminal();

    default void removeLoginListener() {
    }
}
