/*
 * Envelope for passport results that always reports success. It also holds plain result classes
 * for captcha, code-sending and SMS-login replies, each with errno, error and its own per-call
 * fields.
 */
package com.garvilix.delta.workbench.thanos.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Model，用于 thanos 与 hybrid 之间的传值
 */
public class PassportThanosBean extends BaseBean{

    public Object dataBean;

    /**
     * Ignores the inherited flags, code, msg and status and writes fixed success values with
     * status 10000. Only dataBean changes, and it is sent under the key data.
     */
    public JSONObject buildJson(){
        JSONObject jsonObject;
        JSONObject resultJson = new JSONObject();
        try {
            jsonObject = JSONObject.parseObject("{}");
            jsonObject.put("data",dataBean);
            jsonObject.put("isApiSuccess",true);
            jsonObject.put("success",true);
            jsonObject.put("code","SERVICE_RUN_SUCCESS");
            jsonObject.put("msg","服务运行成功");
            jsonObject.put("status",10000);
            resultJson = jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Separate from dataBean, which is the value buildJson sends; buildJson does not read this
     * field.
     */
    public String data;

    @Keep
    public static class CaptchaResult {
        public int errno;
        public String error;

        public String captcha;
    }

    @Keep
    public static class VerifyCaptchaResult {
        public int errno;
        public String error;
    }

    @Keep
    public static class GetCodeResult{
        public int errno;
        public String error;

        public String data;
        public String code_type;
        public String prompt;
    }

    @Keep
    public static class LoginWithSMSCodeResult{
        public int errno;
        public String error;
        public String uid;
        public String country_id;
        public String country_calling_code;
        public String cell;
        public String ticket;
        public int role;
    }
}
