/*
 * Generic Gson envelope for server replies: an error code, an error message, a typed data payload,
 * a trace id and a success flag. Success is decided only by the code, which must be one or more
 * zeros. isUidInvalid marks the codes that should end the session. getError formats the message
 * and code for display, and parseError can pull a cleaner message out of bracketed server text.
 */
package com.garvilix.delta.workbench.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.garvilix.delta.workbench.ServiceConfig;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class BaseResponse<T> implements Serializable {
    public static final String CODE_NETWORK_ERROR = "-100";
    public static final String CODE_SERVER_ERROR = "-200";
    public static final String RESPONSE_OK = "0";
    public static final String CODE_TICKET_ERR = "3000014"; // 掉线提示，清理状态
    public static final String CODE_TICKET_INVALID = "3000017"; // 掉线提示，清理状态
    public static final String CODE_KICK = "14";
    /**
     * Gson fills this from "errno", "status" or "code". If none of them is in the reply, the
     * default "-10" stays, and isAvailable returns false.
     */
    @SerializedName(alternate = {"status", "code"}, value = "errno")
    public String mErrCode = "-10";
    @SerializedName(alternate = {"errmsg", "msg"}, value = "error")
    String mErrMsg;
    @SerializedName("data")
    public T mData;

    @SerializedName("trace")
    public String traceId;

    @SerializedName("success")
    public boolean success;

    /**
     * If formatting is on, the method looks for the first bracketed segment that starts with
     * "message=" and returns the text after it. For example, "fail [code=5][message=Bad ticket]"
     * gives "Bad ticket". If no segment matches, or the text is empty or null, the input comes
     * back unchanged.
     */
    private static String parseError(String error) {
        if (TextUtils.isEmpty(error)) {
            return error;
        }

        if (!ServiceConfig.formatResponseMessage()) {
            return error;
        }

        Pattern re = Pattern.compile("(\\[[^\\]]*\\])");
        Matcher mc = re.matcher(error);
        while (mc.find()) {
            // Removes the surrounding square brackets from the matched group before testing its
            // prefix.
            String line = mc.group().substring(1, mc.group().length() - 1);
            if (line.startsWith("message=")) {
                error = line.substring("message=".length());
                break;
            }
        }
        return error;
    }

    /**
     * The whole code must be zeros: "0" and "000" pass, while "00a", "10" and an empty or null
     * code fail.
     */
    public boolean isAvailable() { // 接口内定义的"0"或者我们自己定义的"000"是成功
        if (!TextUtils.isEmpty(mErrCode)) {
            Pattern re = Pattern.compile("[0]+");
            Matcher mc = re.matcher(mErrCode);
            return mc.matches();
        }
        return false;
    }

    /**
     * The code is appended in brackets; for example, message "Bad ticket" with code "14" gives
     * "Bad ticket[14]".
     */
    public String getError() {
        return getErrorMessage() + "[" + mErrCode + "]";
    }

    public String getErrorMessage() {
        return parseError(mErrMsg);
    }

    @SuppressWarnings({"unused"})
    public boolean isUidInvalid() {
        return CODE_TICKET_ERR.equals(mErrCode) || CODE_KICK.equals(mErrCode) || CODE_TICKET_INVALID.equals(mErrCode);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(" ");
        builder.append(getError());
        return builder.toString();
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void setErrmsg(String msg) {
        mErrMsg = msg;
    }

}
