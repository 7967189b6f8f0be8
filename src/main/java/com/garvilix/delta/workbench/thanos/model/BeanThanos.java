/*
 * Response envelope whose data payload passes through unchanged and is rendered as a fastjson
 * object for the hybrid page.
 */
package com.garvilix.delta.workbench.thanos.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.annotations.SerializedName;

/**
 * Model，用于 thanos 与 hybrid 之间的传值
 */
public class BeanThanos extends BaseBean{
    //业务数据:data
    @SerializedName("data")
    public Object data;

    /**
     * Copies data, both success flags, code, msg and status into the result, but not traceId. A
     * new bean gives both flags false and status 0. If a JSONException is thrown, the empty object
     * created first is returned.
     */
    public JSONObject buildJson(){
        JSONObject jsonObject;
        JSONObject resultJson = new JSONObject();
        try {
            jsonObject = JSONObject.parseObject("{}");
            jsonObject.put("data",data);
            jsonObject.put("isApiSuccess",isApiSuccess);
            jsonObject.put("success",success);
            jsonObject.put("code",code);
            jsonObject.put("msg",msg);
            jsonObject.put("status",status);
            resultJson = jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }






}
