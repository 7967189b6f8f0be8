/*
 * Holds process-wide static settings and host-app hooks for the upgrade SDK. These are a channel,
 * an optional host override, a retry count, and interfaces the app implements to supply user,
 * location, language, business and notification details. The fields are plain public statics with
 * no locking, so the app must assign them before SDK code reads them.
 */
package com.didichuxing.upgrade.sdk;

import androidx.annotation.NonNull;

import com.didichuxing.upgrade.view.IUpgradeDialog;

import java.util.Map;

public class UpgradeConfig {

    public static String channel = "";     //渠道号
    /**
     * CubeRequester uses this in place of its built-in host and appends a path that starts with
     * "/", so the value should hold the scheme and host without a trailing slash.
     */
    public static String host = "";        //域名，可选，如需分环境使用，传入此字段；若不传，则使用默认域名
    public static int RETRY_TIMES = 2;

    public static IGetUid iGetUid;                  //获取用户信息接口
    public static IGetDidiToken iGetDidiToken;      //获取token接口
    public static IGetCityId iGetCityId;            //获取cityId接口
    public static IGetPhone iGetPhone;              //获取手机号
    public static IUpgradeDialog iUpgradeDialog;    //升级弹窗
    public static IGetBusinessName iGetBusinessName; // 获取业务名称，如乘客APP则传“乘客”。
    public static IGetBusinessId iGetBusinessId;    // 获取业务类型，如乘客APP则传1
    public static IGetNotifyParams iGetNotifyParams;
    public static IGetLanguage iGetLanguage;        // 获取当前语言
    public static IGetLatitude iGetLatitude;        // 获取当前纬度
    public static IGetLongitude iGetLongitude;      // 获取当前经度
    /**
     * Stays null until the app assigns a map.
     */
    public static Map<String, String> customParam; // 自定义参数

    /**
     * 获取当前应用使用的语言
     */
    public interface IGetLanguage {
        String getAppLanguage();
    }

    /**
     * 获取用户 uid
     */
    public interface IGetUid {
        String getDidiPassengerUid();
    }

    /**
     * 获取token
     */
    public interface IGetDidiToken {
        String getDidiToken();
    }

    /**
     * 获取CityId
     */
    public interface IGetCityId {
        String getCityId();
    }

    /**
     * 获取手机号
     */
    public interface IGetPhone {
        String getPhone();
    }

    /**
     * 获取当前纬度
     */
    public interface IGetLatitude {
        String getLatitude();
    }

    /**
     * 获取当前经度
     */
    public interface IGetLongitude {
        String getLongitude();
    }

    /**
     * 获取业务名称，如乘客APP则传“乘客”。
     */
    public interface IGetBusinessName {
        String getBusinessName();
    }

    /**
     * 获取业务类型，如乘客APP则传1
     */
    public interface IGetBusinessId {
        int getBusinessId();
    }

    /**
     * 获取通知栏需要的参数
     */
    public interface IGetNotifyParams {

        @NonNull
        int getIconId();

        /**
         * Implementations must return non-null ticker, title and text strings, as the annotations
         * declare.
         */
        @NonNull
        String getNotifyTicker();

        @NonNull
        String getNotifyTitle();

        @NonNull
        String getNotifyText();
    }

}
