/*
 * Reacts to global status codes in a response before success is judged. Status 10008 logs the user
 * out, 99998 only writes a log line, and any other status is left alone.
 */
package com.garvilix.delta.workbench.thanos.net;

import android.util.Log;

import androidx.annotation.NonNull;

import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.thanos.model.BaseBean;

/**
 * 该工具类用于筛选网络请求返回的针对全局的异常结果码
 * 目前只处理 登陆失效 和 下线换包
 */
public class ResponseCheckUtil {

    public static void check(@NonNull BaseBean response) {
        if (response.status == 10008) {
            LoginFacade.logout(true);
        }else if(response.status == 99998){
            Log.e("omegasdk",("bean.status == 99998" + " check upgrade"));
        }

    }

}
