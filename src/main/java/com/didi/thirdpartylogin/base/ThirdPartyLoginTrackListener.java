/*
 * Hooks that report tracking events and errors for a login object.
 */
package com.didi.thirdpartylogin.base;

public interface ThirdPartyLoginTrackListener {
    void doTrack(String event, AbsThirdPartyLoginBase loginBase);

    void doErrorTrack(AbsThirdPartyLoginBase loginBase, String errorMsg);
}
