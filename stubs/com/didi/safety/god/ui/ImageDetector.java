// Stand-in for the capture SDK's on-device card detector (a native model, not rebuilt here): it reports the whole
// picture as the card it was set to look for, with full confidence and no blur or glare.
package com.didi.safety.god.ui;

public class ImageDetector {

    public static final String VERSION = "standin-1";

    public enum DetectionResult {
        SUCCESS, TIMEOUT, NO_CAMERA
    }

    public static class DetectionInfo {
        public float score;
        public float bScore;
        public float rScore;
        public int label;
    }

    private int targetLabel;

    public void setTargetLabel(int label) {
        targetLabel = label;
    }

    /** data: RGBA pixels of a width x height picture; null when they do not make one. */
    public DetectionInfo detect(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 4) {
            return null;
        }
        DetectionInfo info = new DetectionInfo();
        info.score = 1f;
        info.label = targetLabel;
        return info;
    }
}
