/*
 * Static builders fill one request-parameter object per login call, drawing on three sources: the
 * caller's arguments, values held by LoginStore (role, source, origin id, phone, tokens, stored
 * location) and device or app details from SystemUtil, SecurityUtil and Build. The class keeps no
 * state of its own, so each call reads whatever LoginStore and the device report at that moment.
 * The two KD builders return a pair of query and body objects and sign a sorted key map before
 * encoding the query. Three builders compute a sig from Gson JSON partway through and end with
 * putAll; the rest use setters only.
 */
package com.didi.one.login.store;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.didi.one.login.model.CaptchaGetParam;
import com.didi.one.login.model.CaptchaVerifyParam;
import com.didi.one.login.model.GetCodeParam;
import com.didi.one.login.model.GetKDTokenParam;
import com.didi.one.login.model.GetKeeperParam;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.GetServerCodeParam;
import com.didi.one.login.model.GetTokenParamV2;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.LoadUserInfoParam;
import com.didi.one.login.model.LoginParam;
import com.didi.one.login.model.Password4DriverParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.PostKDTokenParam;
import com.didi.one.login.model.PostLoginKDParam;
import com.didi.one.login.model.SetPasswordParam;
import com.didi.one.login.model.TicketExchangeParam;
import com.didi.one.login.model.TicketRefreshParam;
import com.didi.one.login.net.LoginAPI;
import com.didi.one.login.utils.SecurityUtil;
import com.didi.one.login.utils.SignatureHelper;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.util.Utils;
import com.google.gson.Gson;

import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stateless holder of factory methods; nothing here needs an instance or call order beyond
 * LoginStore already holding the session values each builder reads.
 */
public class ParamMaker {
    /**
     * Builds the SMS-code request. Role, source and origin id come from the LoginStore singleton,
     * so set them there before calling. Location is not part of this request.
     */
    public static GetCodeParam buildGetCodeParam(Context ctx, String phone, int smstype, String country_id, int store_country_id) {
        GetCodeParam param = new GetCodeParam();
        param.cell = phone;
        param.role = LoginStore.getInstance().getRole();
        param.source = LoginStore.getInstance().getSource();
        param.origin_id = LoginStore.getInstance().getOriginId();
        param.smstype = smstype;

        // 添加公共信息
        param.datatype = 1;
        // Device identity: suuid from SecurityUtil, imei and channel from SystemUtil, model
        // straight from Build.
        param.suuid = SecurityUtil.getUUID();
        param.imei = SystemUtil.getIMEI();
        param.appversion = SystemUtil.getVersionName();
        param.model = Build.MODEL;
        param.channel = SystemUtil.getChannelId();
        param.vcode = SystemUtil.getVersionCode();
        // country_id goes through SignatureHelper.encode while store_country_id is copied as a
        // plain int into loc_country.
        param.country_id = SignatureHelper.encode(country_id);
        param.loc_country = store_country_id;
        return param;
    }

    /**
     * Returns the query-side object (first) and the body object (second) for the "lj.u.p.login"
     * call. The signature covers fields from both halves, so the two must be sent together as
     * built here.
     */
    public static Pair<GetKDTokenParam, PostKDTokenParam> buildGetKDTokenParam(Context ctx, String lat, String lng) {
        GetKDTokenParam get = new GetKDTokenParam();
        get.setApi("lj.u.p.login");
        get.setApiVersion("1.0.0");
        // LoginAPI.isTestNow() picks between two fixed app keys; the chosen key also enters the
        // signature below, so both sides must agree on the environment.
        get.setAppKey(LoginAPI.isTestNow() ? "TEST_APP_KEY_PLACEHOLDER" : "APP_KEY_PLACEHOLDER");
        get.setAppVersion(Utils.getCurrentVersion(ctx));
        get.setHwId(SecurityUtil.getUUID());
        get.setMobileType(Build.MODEL);
        get.setOsType("2");
        get.setOsVersion(Build.VERSION.RELEASE);
        // Timestamp is the shifted value from currentTimeMillisFixedByTimeZone, sent as a decimal
        // string.
        get.setTimestamp(currentTimeMillisFixedByTimeZone() + "");
        get.setTtid("theone");
        // putAll is called after every setter so the object's map form reflects the values just
        // set; moving a setter below it would leave that value out of the map form.
        get.putAll();

        PostKDTokenParam post = new PostKDTokenParam();
        post.settTicket(LoginStore.getTmpToken());
        post.setSource("2");
        // A null lat or lng becomes "0.0" here, before the signing map reads
        // post.getLat()/getLng(), so the body and the signature carry the same value.
        post.setLat(lat == null ? "0.0" : lat);
        post.setLng(lng == null ? "0.0" : lng);
        post.setMob(LoginStore.getPhone());
        post.putAll();

        // 计算签名
        TreeMap map = new TreeMap();
        // TreeMap orders keys by natural String order, so sign4KOP receives them sorted ("api",
        // "apiVersion", "appKey", ... "ttid") however they are inserted.
        map.put("api", get.getApi());
        map.put("apiVersion", get.getApiVersion());
        map.put("appKey", get.getAppKey());
        map.put("appVersion", get.getAppVersion());
        map.put("hwId", get.getHwId());
        map.put("lat", post.getLat());
        map.put("lng", post.getLng());
        map.put("mob", post.getMob());
        // mobileType is the only entry passed through SignatureHelper.encode before signing; every
        // other map value is the raw getter result.
        map.put("mobileType", SignatureHelper.encode(get.getMobileType()));
        map.put("osType", get.getOsType());
        map.put("osVersion", get.getOsVersion());
        map.put("source", post.getSource());
        map.put("tTicket", post.gettTicket());
        map.put("timestamp", get.getTimestamp());
        map.put("ttid", get.getTtid());
        // The signature is computed from the raw values, before the loop below rewrites the query
        // entries in encoded form; reordering these steps would sign encoded values instead.
        get.setSign(SignatureHelper.sign4KOP(map));
        // 给每一项编码
        for (String key : get.keySet()) {
            // put on keys already in the map replaces their values with the encoded form; the
            // map's key set stays the same.
            get.put(key, SignatureHelper.encode(get.get(key)));
        }
        // "sign" is written after the loop, so the map ends up holding getSign() as returned
        // rather than an encoded copy.
        get.put("sign", get.getSign());
        return new Pair<GetKDTokenParam, PostKDTokenParam>(get, post);
    }

    /**
     * Same shape as buildGetKDTokenParam but for "lj.u.p.loginByDidi", using the full token
     * instead of the temporary one and adding nickName to both body and signature.
     */
    public static Pair<GetKDTokenParam, PostLoginKDParam> buildLoginKDParam(Context ctx, String lat, String lng) {
        GetKDTokenParam get = new GetKDTokenParam();
        get.setApi("lj.u.p.loginByDidi");
        get.setApiVersion("1.0.0");
        get.setAppKey(LoginAPI.isTestNow() ? "TEST_APP_KEY_PLACEHOLDER" : "APP_KEY_PLACEHOLDER");
        get.setAppVersion(Utils.getCurrentVersion(ctx));
        get.setHwId(SecurityUtil.getUUID());
        get.setMobileType(Build.MODEL);
        get.setOsType("2");
        get.setOsVersion(Build.VERSION.RELEASE);
        get.setTimestamp(currentTimeMillisFixedByTimeZone() + "");
        get.setTtid("theone");
        get.putAll();

        PostLoginKDParam post = new PostLoginKDParam();
        // nickName is set to an empty string and that same empty value is also signed below.
        post.setNickName("");
        post.setMob(LoginStore.getPhone());
        post.setTicket(LoginStore.getToken());
        post.setLat(lat == null ? "0.0" : lat);
        post.setLng(lng == null ? "0.0" : lng);
        post.putAll();

        // 计算签名
        TreeMap map = new TreeMap();
        map.put("api", get.getApi());
        map.put("apiVersion", get.getApiVersion());
        map.put("appKey", get.getAppKey());
        map.put("appVersion", get.getAppVersion());
        map.put("hwId", get.getHwId());
        map.put("lat", post.getLat());
        map.put("lng", post.getLng());
        map.put("mob", post.getMob());
        map.put("mobileType", SignatureHelper.encode(get.getMobileType()));
        map.put("osType", get.getOsType());
        map.put("osVersion", get.getOsVersion());
        // The ticket in the signing map is read again from LoginStore.getToken() rather than from
        // post, so it matches the body only while the stored token stays unchanged between the two
        // reads.
        map.put("ticket", LoginStore.getToken());
        map.put("timestamp", get.getTimestamp());
        map.put("ttid", get.getTtid());
        // nickName sorts after "mobileType" and before "osType" in the TreeMap, whatever its
        // insertion order here.
        map.put("nickName", post.getNickName());
        // As in buildGetKDTokenParam, signing happens on raw values before the encoding loop.
        get.setSign(SignatureHelper.sign4KOP(map));
        // 给每一项编码
        for (String key : get.keySet()) {
            get.put(key, SignatureHelper.encode(get.get(key)));
        }
        // Re-put after encoding so "sign" keeps the value from getSign().
        get.put("sign", get.getSign());
        return new Pair<GetKDTokenParam, PostLoginKDParam>(get, post);
    }

    /**
     * Current epoch millis shifted by the gap between the device's raw zone offset and GMT+8.
     * Example: device at GMT+0 gives now + (0 - 28,800,000), i.e. eight hours earlier; a device
     * already at GMT+8 gives now unchanged.
     */
    private static long currentTimeMillisFixedByTimeZone() {
        return System.currentTimeMillis() + getTimeZoneOffset();
    }

    /**
     * Uses getRawOffset on both zones, so daylight saving is ignored: a device in a DST zone
     * during summer still uses its standard offset.
     */
    private static long getTimeZoneOffset() {
        // GMT+8:00 has a raw offset of 8 × 3,600,000 = 28,800,000 ms.
        long distTimezoneRawOffset = TimeZone.getTimeZone("GMT+8:00").getRawOffset();
        long localTimezoneRawOffset = TimeZone.getDefault().getRawOffset();

        // Local minus target: positive when the device is east of GMT+8, negative when west.
        return localTimezoneRawOffset - distTimezoneRawOffset;
    }

    /**
     * Builds the server-code request using the public-field style, a Gson-derived sig, and a
     * closing putAll.
     */
    public static GetServerCodeParam buildGetServerCodeParam(Context ctx, String phone) {
        GetServerCodeParam param = new GetServerCodeParam();
        // dididriver param
        param.phone = phone;

        // add common param
        param.vcode = SystemUtil.getVersionCode();
        // deviceid and imei are both filled from SystemUtil.getIMEI(), so the two fields carry the
        // same value.
        param.deviceid = SystemUtil.getIMEI();
        param.appversion = SystemUtil.getVersionName();
        param.model = Build.MODEL;
        param.os = Build.VERSION.RELEASE;
        param.imei = SystemUtil.getIMEI();
        param.suuid = SecurityUtil.getUUID();
        param.channel = SystemUtil.getChannelId();

        param.datatype = 1;
        // cancel is "test" followed by the lower-cased toMD5 result of suuid with a fixed suffix
        // appended, so it depends on suuid being assigned on the line above.
        param.cancel = "test" + SignatureHelper.toMD5(param.suuid + "SALT_PLACEHOLDER").toLowerCase();
        param.maptype = "soso";
        param.city_id = "1";
        // The sig input is the Gson JSON of param as it stands at this point; fields assigned
        // below (pixels, mac, cpu, android_id, networkType, uuid, role, source, origin_id) still
        // hold their earlier values in that JSON. Moving an assignment across this line changes
        // what is signed.
        param.sig = SignatureHelper.getParamSig(new Gson().toJson(param));
        // pixels is a fixed string, not read from the device's display.
        param.pixels = "1440*2392";
        param.mac = SystemUtil.getMacSerialno();
        param.cpu = SystemUtil.getCPUSerialno();
        param.android_id = SecurityUtil.getAndroidID();
        param.networkType = SystemUtil.getNetworkType();
        // uuid hashes labelled parts in order; with android_id "a", imei "b" and cpu "c" the
        // hashed text is "1_a2_b3_c". It must come after those three fields are assigned.
        param.uuid = SignatureHelper.toMD5("1_" + param.android_id + "2_" + param.imei + "3_" + param.cpu);
        param.role = LoginStore.getInstance().getRole();
        param.source = LoginStore.getInstance().getSource();
        param.origin_id = LoginStore.getInstance().getOriginId();
        // putAll runs last so the map form includes every field set above, including sig and uuid.
        param.putAll();
        return param;
    }

    /**
     * Builds the login request. cell and ticket come from LoginStore's static phone and token, not
     * from the arguments; lat and lng are copied as given, with no null substitution here.
     */
    public static LoginParam buildLoginParam(Context ctx, String lat, String lng, LoginStore store, String country_id) {
        // dididriver param
        LoginParam param = new LoginParam();
        param.cell = LoginStore.getPhone();
        // Requires a token already stored in LoginStore; whatever getToken() returns, null
        // included, is copied.
        param.ticket = LoginStore.getToken();
        param.lat = lat;
        param.lng = lng;
        param.platform = 1;
        param.ostype = 2;

        // add common param
        param.vcode = SystemUtil.getVersionCode();
        param.deviceid = SystemUtil.getIMEI();
        param.appversion = SystemUtil.getVersionName();
        param.model = Build.MODEL;
        param.os = Build.VERSION.RELEASE;
        param.imei = SystemUtil.getIMEI();
        param.suuid = SecurityUtil.getUUID();
        param.channel = SystemUtil.getChannelId();

        param.datatype = 1;
        param.cancel = "test" + SignatureHelper.toMD5(param.suuid + "SALT_PLACEHOLDER").toLowerCase();
        param.maptype = "soso";
        param.city_id = "1";
        // Same rule as in buildGetServerCodeParam: the sig covers only what is assigned above this
        // line, so keep the ordering when adding fields.
        param.sig = SignatureHelper.getParamSig(new Gson().toJson(param));
        param.pixels = "1440*2392";
        param.mac = SystemUtil.getMacSerialno();
        param.cpu = SystemUtil.getCPUSerialno();
        param.android_id = SecurityUtil.getAndroidID();
        param.networkType = SystemUtil.getNetworkType();
        param.uuid = SignatureHelper.toMD5("1_" + param.android_id + "2_" + param.imei + "3_" + param.cpu);
        // countryCode takes country_id unencoded, unlike the builders that pass it through
        // SignatureHelper.encode.
        param.countryCode = country_id;
        param.putAll();
        return param;
    }

    /**
     * Builds the user-info request around the stored token, with the same device fields, sig
     * ordering and closing putAll as the two builders above.
     */
    public static LoadUserInfoParam buildLoadUserInfoParam(Context ctx) {
        // dididriver param
        LoadUserInfoParam param = new LoadUserInfoParam();
        // The token is read from LoginStore at build time, so call this only after login has
        // stored one.
        param.token = LoginStore.getToken();

        // add common param
        param.vcode = SystemUtil.getVersionCode();
        param.deviceid = SystemUtil.getIMEI();
        param.appversion = SystemUtil.getVersionName();
        param.model = Build.MODEL;
        param.os = Build.VERSION.RELEASE;
        param.imei = SystemUtil.getIMEI();
        param.suuid = SecurityUtil.getUUID();
        param.channel = SystemUtil.getChannelId();

        param.datatype = 1;
        param.cancel = "test" + SignatureHelper.toMD5(param.suuid + "SALT_PLACEHOLDER").toLowerCase();
        param.maptype = "soso";
        param.city_id = "1";
        // sig here covers token and the fields set above; pixels through uuid are assigned
        // afterwards.
        param.sig = SignatureHelper.getParamSig(new Gson().toJson(param));
        param.pixels = "1440*2392";
        param.mac = SystemUtil.getMacSerialno();
        param.cpu = SystemUtil.getCPUSerialno();
        param.android_id = SecurityUtil.getAndroidID();
        param.networkType = SystemUtil.getNetworkType();
        param.uuid = SignatureHelper.toMD5("1_" + param.android_id + "2_" + param.imei + "3_" + param.cpu);
        param.putAll();
        return param;
    }

    /**
     * Setter-style builder: fills session, device and location fields and returns without putAll
     * or any sig.
     */
    public static GetKeeperParam buildGetKeeperParam(Context ctx, String cell, String lat, String lng, int smstype, String country_id, int store_country_id) {
        GetKeeperParam param = new GetKeeperParam();
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOriginId(LoginStore.getInstance().getOriginId());
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(lat);
        param.setLng(lng);
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setOs(Build.VERSION.RELEASE);
        param.setSmstype(smstype);
        param.setSuuid(SecurityUtil.getUUID());
        param.setVcode(SystemUtil.getVersionCode());
        // Country id is encoded; store_country_id is passed through as the int loc_country.
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        // Returned as filled; no map conversion step is run here.
        return param;
    }

    /**
     * Same field set and sources as buildGetKeeperParam, filled into a GetPublicKeyParam.
     */
    public static GetPublicKeyParam buildGetPublicKeyParam(Context ctx, String cell, String lat, String lng, int smstype, String country_id, int store_country_id) {
        GetPublicKeyParam param = new GetPublicKeyParam();
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOriginId(LoginStore.getInstance().getOriginId());
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(lat);
        param.setLng(lng);
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setOs(Build.VERSION.RELEASE);
        param.setSmstype(smstype);
        param.setSuuid(SecurityUtil.getUUID());
        param.setVcode(SystemUtil.getVersionCode());
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        return param;
    }

    /**
     * Same fields as the public-key request plus the caller's code.
     */
    public static GetTokenParamV2 buildGetTokenParamV2(Context ctx, String code, String cell, String lat, String lng, int smstype, String country_id, int store_country_id) {
        GetTokenParamV2 param = new GetTokenParamV2();
        param.setCode(code);
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOriginId(LoginStore.getInstance().getOriginId());
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(lat);
        param.setLng(lng);
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setOs(Build.VERSION.RELEASE);
        param.setSmstype(smstype);
        param.setSuuid(SecurityUtil.getUUID());
        param.setVcode(SystemUtil.getVersionCode());
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        return param;
    }

    /**
     * Password login request: the password is taken as passed in (enpassword) along with the key
     * from the caller; neither is transformed here.
     */
    public static PasswordParam buildPasswordParam(Context ctx, String cell, String enpassword, String key, String lat, String lng, int smstype, String country_id,int store_country_id) {
        PasswordParam param = new PasswordParam();
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOriginId(LoginStore.getInstance().getOriginId());
        param.setPassword(enpassword);
        param.setRsakey(key);
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(lat);
        param.setLng(lng);
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setOs(Build.VERSION.RELEASE);
        param.setSmstype(smstype);
        param.setSuuid(SecurityUtil.getUUID());
        param.setVcode(SystemUtil.getVersionCode());
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        return param;
    }

    /**
     * Driver password request: sets code, but no origin id and no smstype, unlike
     * buildPasswordParam.
     */
    public static Password4DriverParam buildPassword4DriverParam(Context ctx, String cell, String enpassword, String key, String code, String lat, String lng, String country_id, int store_country_id) {
        Password4DriverParam param = new Password4DriverParam();
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setPassword(enpassword);
        param.setRsakey(key);
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(lat);
        param.setLng(lng);
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setOs(Build.VERSION.RELEASE);
        param.setSuuid(SecurityUtil.getUUID());
        param.setVcode(SystemUtil.getVersionCode());
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        param.setCode(code);
        return param;
    }

    /**
     * Identity check request carrying idcard and code; like the driver variant it sets no origin
     * id and no smstype.
     */
    public static IdentityAuthParam buildIdentityAuthParam(Context ctx, String cell, String idcard, String code, String lat, String lng, String country_id, int store_country_id) {
        IdentityAuthParam param = new IdentityAuthParam();
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setIdCard(idcard);
        param.setSource(LoginStore.getInstance().getSource());
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(lat);
        param.setLng(lng);
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setOs(Build.VERSION.RELEASE);
        param.setSuuid(SecurityUtil.getUUID());
        param.setVcode(SystemUtil.getVersionCode());
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        param.setCode(code);
        return param;
    }

    /**
     * Set-password request: adds the stored token as ticket and sets no suuid, unlike the other
     * setter-style builders.
     */
    public static SetPasswordParam buildSetPasswordParam(Context ctx, String cell, String enpassword, String key, String lat, String lng, int smstype, String country_id, int store_country_id) {
        SetPasswordParam param = new SetPasswordParam();
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOriginId(LoginStore.getInstance().getOriginId());
        param.setPassword(enpassword);
        param.setRsakey(key);
        // Reads LoginStore.getToken(), so a login must have stored a token first.
        param.setTicket(LoginStore.getToken());
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(lat);
        param.setLng(lng);
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setOs(Build.VERSION.RELEASE);
        param.setSmstype(smstype);
        param.setVcode(SystemUtil.getVersionCode());
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        return param;
    }

    /**
     * Captcha fetch: carries only device, location, key and biz type, with no role, source or
     * country fields, and ends with putAll.
     */
    public static CaptchaGetParam buildCaptchaGetParam(Context context, String key, String bizType, String lat, String lng) {
        CaptchaGetParam param = new CaptchaGetParam();
        param.setAppversion(SystemUtil.getVersionName());
        param.setImei(SystemUtil.getIMEI());
        param.setSuuid(SecurityUtil.getUUID());
        param.setModel(Build.MODEL);
        param.setLat(lat);
        param.setLng(lng);
        param.setKey(key);
        param.setBiz_type(bizType);
        param.setOs(Build.VERSION.RELEASE);
        // putAll after all setters so the map form holds each value set above.
        param.putAll();
        return param;
    }

    /**
     * Captcha verify request; country id is encoded and verify_type is copied as an int.
     */
    public static CaptchaVerifyParam buildCaptchaVerifyParam(Context context, String cell, String code, boolean isReSend, String lat, String lng, String country_id, int store_country_id, int verify_type) {
        CaptchaVerifyParam param = new CaptchaVerifyParam();
        param.setCell(cell);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOriginId(LoginStore.getInstance().getOriginId());
        param.setVerifycode(code);
        // The resend flag is sent as the string "true" or "false", not as a boolean.
        param.setSendsms(isReSend ? "true" : "false");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setSuuid(SecurityUtil.getUUID());
        param.setAppVersion(SystemUtil.getVersionName());
        param.setVcode(SystemUtil.getVersionCode());
        param.setChannel(SystemUtil.getChannelId());
        param.setModel(Build.MODEL);
        param.setOs(Build.VERSION.RELEASE);
        param.setLng(lng);
        param.setLat(lat);
        param.setCountryId(SignatureHelper.encode(country_id));
        param.setLocCountry(store_country_id);
        param.setVerifytype(verify_type);
        return param;
    }

    /**
     * Ticket exchange: lat and lng come from LoginStore rather than from arguments, and countryId
     * is set without encoding.
     */
    public static TicketExchangeParam buildTicketExchangeParam(Context context, String ticket, String countryId, int storeCountryCode) {
        TicketExchangeParam param = new TicketExchangeParam();
        param.setTicket(ticket);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOrigin_id(LoginStore.getInstance().getOriginId());
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        // countryId is copied raw here, while most builders above pass their country id through
        // SignatureHelper.encode.
        param.setCountry_id(countryId);
        param.setLoc_country(storeCountryCode);
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        // Location is whatever LoginStore last stored; nothing here replaces a missing value.
        param.setLat(LoginStore.getLat());
        param.setLng(LoginStore.getLng());
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setOs(Build.VERSION.RELEASE);
        param.setVcode(SystemUtil.getVersionCode());
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setSuuid(SecurityUtil.getUUID());
        return param;
    }

    /**
     * Ticket refresh: same session, device and stored-location fields as the exchange request but
     * with no country fields.
     */
    public static TicketRefreshParam buildTicketRefreshParam(Context context, String ticket) {
        TicketRefreshParam param = new TicketRefreshParam();
        param.setTicket(ticket);
        param.setRole(LoginStore.getInstance().getRole());
        param.setSource(LoginStore.getInstance().getSource());
        param.setOrigin_id(LoginStore.getInstance().getOriginId());
        param.setAppversion(SystemUtil.getVersionName());
        param.setChannel(SystemUtil.getChannelId());
        param.setCity_id("1");
        param.setDatatype(1);
        param.setImei(SystemUtil.getIMEI());
        param.setLat(LoginStore.getLat());
        param.setLng(LoginStore.getLng());
        param.setMaptype("soso");
        param.setModel(Build.MODEL);
        param.setOs(Build.VERSION.RELEASE);
        param.setVcode(SystemUtil.getVersionCode());
        param.setNetworkType(SystemUtil.getNetworkType());
        param.setSuuid(SecurityUtil.getUUID());
        return param;
    }
}
