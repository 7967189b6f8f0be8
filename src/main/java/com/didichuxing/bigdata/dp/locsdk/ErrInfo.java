package com.didichuxing.bigdata.dp.locsdk;

/**
 * Why a locate round failed: 101 permission or switch off, 103 no wifi or cell, 301 no network,
 * 1000 other. 0 means no error has been set.
 */
public class ErrInfo {
    private int errNo;
    private String errMessage;

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    @Override
    public String toString() {
        return "ErrInfo{" + errNo + ", " + errMessage + "}";
    }
}
