/*
 * Common response envelope deserialized from service replies. It carries the success flags, a
 * business code and message, and status and trace values that BaseRpcServiceCallback and
 * ResponseCheckUtil inspect.
 */
package com.garvilix.delta.workbench.thanos.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseBean implements Serializable {
    //是否是 api 成功的响应
    @SerializedName("isApiSuccess")
    public boolean isApiSuccess = false;
    //是业务成功
    @SerializedName("success")
    public boolean success = false;
    //业务 code
    @SerializedName("code")
    public String code;
    //业务 msg
    @SerializedName("msg")
    public String msg;
    //业务附加数据一:status
    @SerializedName("status")
    public int status;


    //业务附加数据二:traceId
    @SerializedName("traceId")
    public String traceId;
}
