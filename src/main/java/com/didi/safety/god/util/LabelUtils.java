package com.didi.safety.god.util;

/**
 * Detector labels are the local card types of TaskType.convertToLocalType.
 */
public class LabelUtils {

    private LabelUtils() {
    }

    /**
     * The vehicle licence's main page (X1), whose upload may ask for the car model check.
     */
    public static boolean isX1Label(int label) {
        return label == 3;
    }

    /**
     * Documents (driving licence, vehicle licence, ID card sides) have blur and glare scores; car photos do not.
     */
    public static boolean isQualitySupportedLabel(int label) {
        return label >= 1 && label <= 7;
    }
}
