/*
 * String constants in an interface, usable unqualified by implementers: one message-body key,
 * three account action names and one app-link extras key.
 */
package com.garvilix.delta.workbench.util;

public interface TagUtil {
    String PARAM_MESSAGE_BODY = "PRAMS_MSG_BODY";
    String ACTION_ACCOUNT_LOGIN = "ACTION_ACCOUNT_LOGIN";
    String ACTION_ACCOUNT_LOGOUT = "ACTION_ACCOUNT_LOGOUT";
    String ACTION_ACCOUNT_KICK_OFF = "ACTION_ACCOUNT_KICK_OFF";
    String APP_LINK_EXTRAS = "app_link_extras";

}
