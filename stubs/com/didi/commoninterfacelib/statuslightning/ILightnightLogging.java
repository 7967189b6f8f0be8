// Stand-in for the maker's common interface library: log sink of the status-bar helper.
package com.didi.commoninterfacelib.statuslightning;

public interface ILightnightLogging {
    void log(String tag, String msg);
}
