/*
 * Reply model with seventeen string fields read through getters; only error also has a setter.
 * Because every field is a String, errno included, numeric checks must compare text or parse it.
 * toString goes through writeToLog, so concatenating or printing a ResponseInfo shows only the
 * fields writeToLog lists.
 */
package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Reply of the sign-in server; errno "0" is success.
 */
public class ResponseInfo implements Serializable {
    private String errno;
    private String error;
    private String code;
    private String target_number;
    private String content;
    private String gkflag;
    private String usertype;
    private String pubkey;
    private String rsakey;
    private String ticket;
    private String tticket;
    private String token;
    private String uid;
    private String pid;
    private String pop;
    private String skip;
    private String cell;

    public String getErrno() {
        return errno;
    }

    public String getError() {
        return error;
    }

    public String getCode() {
        return code;
    }

    public String getTarget_number() {
        return target_number;
    }

    public String getContent() {
        return content;
    }

    public String getGkflag() {
        return gkflag;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getPubkey() {
        return pubkey;
    }

    public String getRsakey() {
        return rsakey;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTticket() {
        return tticket;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getPid() {
        return pid;
    }

    public String getPop() {
        return pop;
    }

    public String getSkip() {
        return skip;
    }

    public String getCell() {
        return cell;
    }

    /**
     * The only mutator; it replaces error, and the next writeToLog call shows the new value.
     */
    public void setError(String error) {
        this.error = error;
    }

    /** The reply without its secrets (ticket, tokens, keys). */
    public String writeToLog() {
        // Leaves out code, target_number, content, pubkey, rsakey, ticket, tticket, token, pid and
        // cell. A null field prints as "null": errno "0" with everything else unset gives
        // ResponseInfo{errno=0, error=null, ...}.
        return "ResponseInfo{errno=" + errno + ", error=" + error + ", gkflag=" + gkflag + ", usertype=" + usertype
                + ", uid=" + uid + ", pop=" + pop + ", skip=" + skip + "}";
    }

    @Override
    public String toString() {
        return writeToLog();
    }
}
