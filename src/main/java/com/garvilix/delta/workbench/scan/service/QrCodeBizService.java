/*
 * Contract for a scanned-URI handler: it lists the URIs it supports and handles one in an
 * activity; by default it has a null business id and requires login.
 */
package com.garvilix.delta.workbench.scan.service;

import android.app.Activity;

public interface QrCodeBizService {

    default String getBizId(){
        return null;
    }

    String[] getSupportUriList();

    void handle(Activity activity, String uri);

    default boolean isNeedLogin(){
        return true;
    }
}
