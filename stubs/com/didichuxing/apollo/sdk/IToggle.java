// Stand-in for the maker's Apollo toggle SDK: one feature toggle.
package com.didichuxing.apollo.sdk;

public interface IToggle {

    boolean allow();

    IExperiment getExperiment();

    String getName();

    Integer getLogRate();
}
