package com.garvilix.delta.workbench.location;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;

/**
 * Only onLocationChanged must be implemented; the error and status callbacks default to doing
 * nothing. LocationController always passes type 0 and an empty desc.
 */
public interface ILocationChangeListener {

    /**
     * 定位信息发生变化（成功）时回调
     * @param location    定位信息
     * @param type        定位类型
     * @param desc          信息
     */
    void onLocationChanged(DIDILocation location, int type, String desc);
    /**
     * 定位信息发生变化（失败）时回调
     *
     * @param type    定位类型
     * @param err     错误信息
     */
    default public void onLocationError(int type, ErrInfo err){};

    /**
     * 状态发生变化时回调
     * @param s     参数信息
     * @param i     状态类型
     * @param s1    信息
     */
    default public void onStatusUpdate(String s, int i, String s1){};;
}
