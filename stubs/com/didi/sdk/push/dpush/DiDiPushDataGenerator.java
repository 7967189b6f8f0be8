// Stand-in for the maker's push SDK: address and identity of the maker's own push channel.
package com.didi.sdk.push.dpush;

public interface DiDiPushDataGenerator {
    String getIP();

    String getAppId();

    Integer getPushRole();

    int getPort();
}
