// Stand-in for the maker's Apollo toggle SDK: the experiment (parameters) of a toggle.
package com.didichuxing.apollo.sdk;

public interface IExperiment {

    <V> V getParam(String key, V defaultValue);

    String getTestKey();
}
