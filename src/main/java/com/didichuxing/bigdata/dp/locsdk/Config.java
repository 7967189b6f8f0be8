package com.didichuxing.bigdata.dp.locsdk;

/**
 * Process-wide locate settings, set through the manager.
 */
public class Config {

    public enum LocateMode {
        HIGH_ACCURATE,
        SAVE_GPS_POWER
    }

    public enum LocatePermissonStrategy {
        /** Locate whatever the permission state; failures show as error 101. */
        ALWAYS,
        /** Do not locate at all until the location permission is granted. */
        ONLY_WHEN_GRANTED
    }

    private static volatile LocateMode sLocateMode = LocateMode.HIGH_ACCURATE;
    private static volatile LocatePermissonStrategy sPermissonStrategy = LocatePermissonStrategy.ALWAYS;
    private static volatile boolean sUseFlp = true;

    public static LocateMode getConigLocateMode() {
        return sLocateMode;
    }

    public static LocateMode getFinalLocateMode() {
        return sLocateMode;
    }

    public static void setLocateMode(LocateMode mode) {
        if (mode != null) {
            sLocateMode = mode;
        }
    }

    public static boolean getUseFlp() {
        return sUseFlp;
    }

    public static void setUseFlp(boolean useFlp) {
        sUseFlp = useFlp;
    }

    public static LocatePermissonStrategy getLocatePermissonStrategy() {
        return sPermissonStrategy;
    }

    public static void setLocatePermissonStrategy(LocatePermissonStrategy strategy) {
        if (strategy != null) {
            sPermissonStrategy = strategy;
        }
    }
}
