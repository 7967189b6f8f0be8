// Stand-in for the maker's unified-login SDK: the account-deletion request (sent as the form field q, in JSON).
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class DeleteAccountParam {
    private final int scene;
    private String cell;
    private String code;
    private int codeType;
    private String ticket;

    public DeleteAccountParam(Context context, int scene) {
        this.scene = scene;
    }

    public DeleteAccountParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public DeleteAccountParam setCode(String code) {
        this.code = code;
        return this;
    }

    public DeleteAccountParam setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }

    public DeleteAccountParam setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }
}
