/*
 * Declares the login backend's HTTP endpoints as RPC service interfaces. Each method describes one
 * request through annotations: its path, the HTTP verb, how parameters are serialized, and how the
 * reply is deserialized. The result is delivered asynchronously to the RpcCallback. The endpoints
 * are split into five interfaces by backend: passport, common, Xj, captcha and gateway. Most
 * passport calls send their model object as a single form field named "q".
 */
package com.didi.one.login.net;

import com.didi.one.login.io.BitmapDeserializer;
import com.didi.one.login.io.KDJsonSerializer;
import com.didi.one.login.model.CaptchaVerifyParam;
import com.didi.one.login.model.GetCodeParam;
import com.didi.one.login.model.GetKeeperParam;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.GetServerCode4Test;
import com.didi.one.login.model.GetTmpTokenParam;
import com.didi.one.login.model.GetTokenParam;
import com.didi.one.login.model.GetTokenParamV2;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.Password4DriverParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.PostChangePhoneNumber;
import com.didi.one.login.model.PostChangePhoneNumberVerify;
import com.didi.one.login.model.PostCheckChangePhoneNumber;
import com.didi.one.login.model.ResponseChangePhoneNumber;
import com.didi.one.login.model.ResponseChangePhoneNumberVerify;
import com.didi.one.login.model.ResponseCheckChangePhoneNumber;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.model.SetPasswordParam;
import com.didi.one.login.model.TicketExchangeParam;
import com.didi.one.login.model.TicketRefreshParam;
import com.didi.one.login.model.UserInfo;
import com.didi.sdk.io.JsonDeserializer;
import com.didi.sdk.io.JsonFormSerializer;
import com.didi.sdk.io.StringDeserializer;
import com.didi.sdk.net.rpc.RpcCallback;
import com.didi.sdk.net.rpc.RpcService;
import com.didi.sdk.net.rpc.annotation.BodyParameter;
import com.didi.sdk.net.rpc.annotation.Deserialization;
import com.didi.sdk.net.rpc.annotation.HttpGet;
import com.didi.sdk.net.rpc.annotation.HttpPost;
import com.didi.sdk.net.rpc.annotation.Path;
import com.didi.sdk.net.rpc.annotation.QueryParameter;
import com.didi.sdk.net.rpc.annotation.Serialization;
import com.didi.sdk.net.rpc.annotation.TargetThread;
import com.didi.sdk.net.rpc.annotation.ThreadType;

import java.util.Map;

/**
 * 网络请求对象
 */
public class LoginNet {

    /**
     * Every method in this interface is a POST with form serialization and JSON deserialization.
     * The model object goes under the form key "q".
     */
    public interface PassportService extends RpcService {

        /**
         * Uses the same path as TEST_API_GET_CODE in LoginAPI. fetchCode below is the v2 variant
         * and takes the same "q" and "sig" fields.
         */
        @Path("/user/smsMt")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchCodeWithTest(@BodyParameter("q") GetCodeParam param, @BodyParameter("sig") String sig, RpcCallback<ResponseInfo> callback);

        @Path("/login/v2/smsMt")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchCode(@BodyParameter("q") GetCodeParam param, @BodyParameter("sig") String sig, RpcCallback<ResponseInfo> callback);


        /**
         * This path is also used by changePhoneNumber further down, which sends a different
         * parameter type and expects a different response type.
         */
        @Path("/login/v2/smsMtNcu")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchCodeNcu(@BodyParameter("q") GetCodeParam param, @BodyParameter("sig") String sig, RpcCallback<ResponseInfo> callback);

        /**
         * Unlike the other SMS-code requests, this one sends no "sig" field.
         */
        @Path("/login/smsgetmo")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void getServerCode4Test(@BodyParameter("q") GetServerCode4Test param, RpcCallback<ResponseInfo> callback);

        /**
         * The v1 token request carries a separate "sig" field. fetchTokenV2 below drops it and
         * takes a GetTokenParamV2 instead.
         */
        @Path("/login/sms")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchToken(@BodyParameter("q") GetTokenParam param, @BodyParameter("sig") String sig, RpcCallback<ResponseInfo> callback);

        @Path("/login/v2/sms")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchTokenV2(@BodyParameter("q") GetTokenParamV2 param, RpcCallback<ResponseInfo> callback);

        /**
         * Sends a plain string map as "q" instead of a typed model, so the caller builds the field
         * names itself.
         */
        @Path("/login/logout")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void loginOut(@BodyParameter("q") Map<String, String> param, RpcCallback<ResponseInfo> callback);

        /**
         * Fetches a public key, using the same "q" form convention as the other v2 calls.
         */
        @Path("/login/v2/getpublickey")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchPublicKey(@BodyParameter("q") GetPublicKeyParam param, RpcCallback<ResponseInfo> callback);

        @Path("/login/v2/gatekeeper")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchLoginWay(@BodyParameter("q") GetKeeperParam param, RpcCallback<ResponseInfo> callback);

        /**
         * Passenger and driver password logins go to separate paths and use separate parameter
         * types.
         */
        @Path("/login/v2/password")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void loginByPassword(@BodyParameter("q") PasswordParam param, RpcCallback<ResponseInfo> callback);

        @Path("/login/v2/driverPassword")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void loginByPassword4Driver(@BodyParameter("q") Password4DriverParam param, RpcCallback<ResponseInfo> callback);


        /**
         * ticketRefresh and ticketExchange go to separate paths with separate parameter types, but
         * both answer with ResponseInfo.
         */
        @Path("/login/refreshTicket")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void ticketRefresh(@BodyParameter("q") TicketRefreshParam param, RpcCallback<ResponseInfo> callback);

        @Path("/login/echo/ticketrefresh")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void ticketExchange(@BodyParameter("q") TicketExchangeParam param, RpcCallback<ResponseInfo> callback);


        /**
         * Along with fetchCode, fetchCodeNcu, fetchCodeWithTest and fetchToken, this is one of the
         * five calls that send a "sig" field next to "q".
         */
        @Path("/login/getTTicket")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchTmpToken(@BodyParameter("q") GetTmpTokenParam param, @BodyParameter("sig") String sig,
                           RpcCallback<ResponseInfo> callback);

        /**
         * Sets a password through a v2 endpoint, with the usual "q" field and ResponseInfo reply.
         */
        @Path("/login/v2/setpassword")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void setPassword(@BodyParameter("q") SetPasswordParam param, RpcCallback<ResponseInfo> callback);

        @Path("/login/v2/captchaverify")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void verifyCaptcha(@BodyParameter("q") CaptchaVerifyParam param, RpcCallback<ResponseInfo> callback);

        @Path("/login/v2/smsMtNcu")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void changePhoneNumber(@BodyParameter("q") PostChangePhoneNumber param, @TargetThread(ThreadType.MAIN) RpcCallback<ResponseChangePhoneNumber> callback);;

        @Path("/login/v2/changeCell")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void changePhoneNumberVerify(@BodyParameter("q") PostChangePhoneNumberVerify param, @TargetThread(ThreadType.MAIN) RpcCallback<ResponseChangePhoneNumberVerify> callback);;

        /**
         * Checks a phone-number change before it is made, and delivers its typed response on the
         * main thread.
         */
        @Path("/login/v2/changeCellCheck")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void checkChangePhoneNumber(@BodyParameter("q") PostCheckChangePhoneNumber param, @TargetThread(ThreadType.MAIN) RpcCallback<ResponseCheckChangePhoneNumber> callback);

        /**
         * Driver identity check, using the same "q" and ResponseInfo pattern as the password
         * calls.
         */
        @Path("/login/v2/identityAuth")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void identityAuth4Driver(@BodyParameter("q") IdentityAuthParam param, RpcCallback<ResponseInfo> callback);

    }

    /**
     * login binds its map with an empty body name instead of "q". fetchUserInfo sends its map as
     * query parameters on a GET and decodes the reply into UserInfo.
     */
    public interface CommonService extends RpcService {

        @Path("/passenger/login")
        @HttpPost
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void login(@BodyParameter("") Map<String, String> param, RpcCallback<ResponseInfo> callback);


        @Path("/passenger/getprofile")
        @HttpGet
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchUserInfo(@QueryParameter("") Map<String, String> param, RpcCallback<UserInfo> callback);


    }

    /**
     * Sends its map as query parameters on a GET to a path that matches API_SERVER_CODE in
     * LoginAPI.
     */
    public interface XJService extends RpcService {
        @Path("/getloginsms")
        @HttpGet
        @Serialization(JsonFormSerializer.class)
        @Deserialization(JsonDeserializer.class)
        void fetchServerCode(@QueryParameter("") Map<String, String> param, RpcCallback<ResponseInfo> callback);

    }

    public interface CaptchaService extends RpcService {
        @HttpGet
        @Serialization(JsonFormSerializer.class)
        @Deserialization(BitmapDeserializer.class)
        void getCaptcha(@QueryParameter("") Map<String, String> param, RpcCallback<BitmapDeserializer.BitmapWapper> callback);
    }

    /**
     * Takes one map for query parameters and a second for the body. The body is encoded with
     * KDJsonSerializer, and the reply arrives as a raw String that the caller must parse.
     */
    public interface KDService extends RpcService {
        @HttpPost
        @Path("/gateway")
        @Serialization(KDJsonSerializer.class)
        @Deserialization(StringDeserializer.class)
        void fetchKDToken(@QueryParameter("") Map<String, String> queryParam, @BodyParameter("") Map<String, String> param, RpcCallback<String> callback);
    }
}
