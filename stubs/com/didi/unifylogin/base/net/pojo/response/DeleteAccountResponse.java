// Stand-in for the maker's unified-login SDK: the account-deletion reply.
package com.didi.unifylogin.base.net.pojo.response;

public class DeleteAccountResponse {
    public int errno;
    public String error;
}
