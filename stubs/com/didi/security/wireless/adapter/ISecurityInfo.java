// Stand-in for the maker's wireless-security SDK: the user data it signs with.
package com.didi.security.wireless.adapter;

public interface ISecurityInfo {
    String getPhone();

    String getUid();

    String getTicket();
}
