package com.didi.thirdpartylogin.base;

/**
 * Base of one third-party login (a carrier's one-key login and the like). Views and trackers get it only to tag
 * their events with the login they belong to.
 */
public abstract class AbsThirdPartyLoginBase {
}
