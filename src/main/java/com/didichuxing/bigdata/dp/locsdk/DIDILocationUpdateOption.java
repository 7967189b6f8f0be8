/*
 * Carries a listener's requested interval and the key of the asking module; the interval starts as
 * NORMAL and a null setInterval is ignored, so getInterval never returns null.
 */
package com.didichuxing.bigdata.dp.locsdk;

/**
 * How often a listener wants fixes, and which module asks.
 */
public class DIDILocationUpdateOption {

    /**
     * Each mode carries a fixed value read through getValue: 1000 for NORMAL and 3000 for
     * BATTERY_SAVE, three times as long.
     */
    public enum IntervalMode {
        NORMAL(1000L),
        BATTERY_SAVE(3000L);

        private final long value;

        IntervalMode(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    private IntervalMode interval = IntervalMode.NORMAL;
    private String moduleKey;

    public void setInterval(IntervalMode interval) {
        if (interval != null) {
            this.interval = interval;
        }
    }

    public IntervalMode getInterval() {
        return interval;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getModuleKey() {
        return moduleKey;
    }
}
