/*
 * Reads Apollo feature toggles and their experiment parameters and turns them into plain values
 * for the location SDK: an interval array, several on/off flags, a sample time and a phone-type
 * label. Each method looks its toggle up again on every call, so a change in Apollo shows on the
 * next call and nothing is cached here. When a toggle is not allowed, each method returns a fixed
 * fallback (null, false, 0 or an empty string). getInstance lazily creates one shared instance,
 * which holds no state of its own.
 */
package com.didi.flp.utils;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;

/*
 * 统一管理 apollo 实验参数
 *
 */
public class ApolloProxy {
    private ApolloProxy() {
    }

    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls cannot create two instances.
     */
    private static ApolloProxy mInstances;

    public synchronized static ApolloProxy getInstance() {
        if (mInstances == null) {
            mInstances = new ApolloProxy();
        }
        return mInstances;
    }

    /**
     * Returns four values in the order normal min, normal max, fusion min, fusion max, each
     * parameter multiplied by 1000, so the defaults give {20000, 60000, 10000, 30000}. When the
     * toggle is off it returns null rather than defaults, so callers must check for null.
     */
    public long[] requestNLPConfigure() {
        IToggle toggle = Apollo.getToggle("flpsdk_nlp_request_configure");
        if (toggle.allow()) {
            IExperiment experiment = toggle.getExperiment();
            return new long[]{
                    experiment.getParam("normal_min_interval", 20l) * 1000,
                    experiment.getParam("normal_max_interval", 60l) * 1000,
                    experiment.getParam("fusion_min_interval", 10l) * 1000,
                    experiment.getParam("fusion_max_interval", 30l) * 1000
            };
        }
        return null;
    }

    public boolean requestAllowFusion() {
        IToggle toggle = Apollo.getToggle("flpsdk_fusion_strategy");
        if (toggle.allow()) {
            IExperiment experiment = toggle.getExperiment();
            // Only the exact lowercase string "true" turns fusion on; "TRUE", "1" or the default
            // all give false.
            String result = experiment.getParam("apply_fusion", "false");
            return result.equals("true") ? true : false;
        }
        return false;
    }

    public boolean requestAllowVDR() {
        IToggle toggle = Apollo.getToggle("flpsdk_vdr_strategy");
        if (toggle.allow()) {
            IExperiment experiment = toggle.getExperiment();
            // Same rule as fusion: only the exact string "true" enables VDR.
            String result = experiment.getParam("apply_vdr", "false");
            return result.equals("true") ? true : false;
        }
        return false;
    }

    /**
     * Depends only on whether the toggle allows; no experiment parameter is read.
     */
    public boolean requestAllowVDRElevatedRoadDetaction() {
        IToggle toggle = Apollo.getToggle("vdrsdk_elevated_road_detaction");
        if (toggle.allow()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the "sample_time" parameter unchanged, 7200 when the experiment lacks it, and 0 when
     * the toggle is off.
     */
    public long requestSensorTraceApollo() {
        IToggle toggle = Apollo.getToggle("VDR_SENSOR_SAMPLE");
        if (toggle.allow()) {
            IExperiment experiment = toggle.getExperiment();
            return experiment.getParam("sample_time", 7200l);
        } else {
            return 0l;
        }
    }

    public boolean requestReadFishBone() {
        IToggle toggle = Apollo.getToggle("flpsdk_read_fishbone");
        return toggle.allow();
    }

    /**
     * Maps the device model to a profile label, but only when the "phone_type" parameter of the
     * VDR toggle enables that model; otherwise it returns "". The model is upper-cased and all
     * matching uses indexOf, so both strings are searched by substring. For example, model "huawei
     * eva-al00" with phone_type "HUAWEI_ALL" gives "P9", while the same model with phone_type
     * "OPPO_ALL" gives "". A null model throws at toUpperCase.
     */
    public String getPhoneType(String myPhoneType) {
        myPhoneType = myPhoneType.toUpperCase();
        String phoneTypeResult = "";
        IToggle toggle = Apollo.getToggle("flpsdk_vdr_strategy");
        String phoneTypes;
        if (toggle.allow()) {
            IExperiment experiment = toggle.getExperiment();
            phoneTypes = experiment.getParam("phone_type", "");
        } else {
            phoneTypes = "";
        }

        // "ALL_PHONE" anywhere in the list enables every brand branch below.
        boolean isAll = phoneTypes.indexOf("ALL_PHONE") >= 0 ? true : false;

        // Brands are tested in this order, so a model string containing both "NEXUS" and "HUAWEI"
        // takes only the Nexus branch.
        if (myPhoneType.indexOf("NEXUS") >= 0) {
            boolean isAllNexus = phoneTypes.indexOf("NEXUS_ALL") >= 0 ? true : false;
            if (myPhoneType.indexOf("NEXUS 6P") >= 0) {
                if (isAll || isAllNexus || phoneTypes.indexOf("NEXUS_6P") >= 0) {
                    phoneTypeResult = "NEXUS_6P";
                }
            } else {
                if (isAll || isAllNexus) {
                    phoneTypeResult = "NEXUS_6P";
                }
            }
        } else if (myPhoneType.indexOf("HUAWEI") >= 0) {
            boolean isAllHUAWEI = phoneTypes.indexOf("HUAWEI_ALL") >= 0 ? true : false;
            if (myPhoneType.indexOf("EVA") >= 0) {
                if (isAll || isAllHUAWEI || phoneTypes.indexOf("P9") >= 0)
                    phoneTypeResult = "P9";
            } else if (myPhoneType.indexOf("VTR") >= 0) {
                if (isAll || isAllHUAWEI || phoneTypes.indexOf("P10") >= 0)
                    phoneTypeResult = "P9";
            } else {
                if (isAll || isAllHUAWEI)
                    phoneTypeResult = "P9";
            }
        } else if (myPhoneType.indexOf("XIAOMI") >= 0) {
            boolean isAllXIAOMI = phoneTypes.indexOf("XIAOMI_ALL") >= 0 ? true : false;
            if (myPhoneType.indexOf("MI NOTE") >= 0) {
                if (isAll || isAllXIAOMI || phoneTypes.indexOf("MINOTE") >= 0)
                    phoneTypeResult = "MINOTE";
            } else if (myPhoneType.indexOf("MI 6") >= 0) {
                if (isAll || isAllXIAOMI || phoneTypes.indexOf("MI_6") >= 0)
                    phoneTypeResult = "MINOTE";
            } else {
                if (isAll || isAllXIAOMI)
                    phoneTypeResult = "MINOTE";
            }
        } else if (myPhoneType.indexOf("OPPO") >= 0) {
            boolean bigThreeOPPO = phoneTypes.indexOf("OPPO_ALL") >= 0 ? true : false;
            if (myPhoneType.indexOf("OPPO R9") >= 0) {
                if (isAll || bigThreeOPPO || phoneTypes.indexOf("OPPO_R9") >= 0)
                    phoneTypeResult = "OPPO_R9M";
            } else {
                if (isAll || bigThreeOPPO)
                    phoneTypeResult = "OPPO_R9M";
            }
        } else if (myPhoneType.indexOf("VIVO") >= 0) {
            // vivo models get the generic "DEFAULT" label instead of a model label.
            if (isAll || phoneTypes.indexOf("VIVO_ALL") >= 0)
                phoneTypeResult = "DEFAULT";
        } else {
            // A model that matches no brand gets "DEFAULT" only when ALL_PHONE is in the list.
            if (isAll)
                phoneTypeResult = "DEFAULT";
        }
        return phoneTypeResult;
    }
}
