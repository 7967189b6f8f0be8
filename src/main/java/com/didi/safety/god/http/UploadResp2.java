package com.didi.safety.god.http;

/**
 * The "result" of a capture upload.
 */
public class UploadResp2 {
    public String img;
    public String video;
    public boolean showHelp;
    public String fieldMiss;
    public String bugFieldTips;
    public String title;
    public String body;
    public String carInfo;
    public String vin;
    public String brandId;
    public String seriesId;

    /**
     * Rejections the confirm page shows itself: not completed (100004), blocked (100005), car model check (100006).
     */
    public static boolean isSpecialFailCode(int code) {
        return code == 100004 || code == 100005 || code == 100006;
    }
}
