// Stand-in for the maker's Thanos (Weex) page engine: a downloaded page-module bundle.
package com.didi.thanos.weex.model;

/**
 * An immutable holder of a module name, an identifier and an increment flag.
 */
public class ThanosBundle {
    private final String moduleName;
    private final String thanosIdentifier;
    private final int isIncrement;

    public ThanosBundle(String moduleName, String thanosIdentifier, int isIncrement) {
        this.moduleName = moduleName;
        this.thanosIdentifier = thanosIdentifier;
        this.isIncrement = isIncrement;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getThanosIdentifier() {
        return thanosIdentifier;
    }

    public int getIsIncrement() {
        return isIncrement;
    }
}
