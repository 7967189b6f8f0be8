// Stand-in for the maker's app-upgrade SDK: the upgrade switch answer.
package com.didichuxing.upgrade.bean;

public class CubeResponse {
    private final int errno;
    private final boolean update;
    private final int interval;

    public CubeResponse(int errno, boolean update, int interval) {
        this.errno = errno;
        this.update = update;
        this.interval = interval;
    }

    public int getErrno() {
        return errno;
    }

    public boolean isUpdate() {
        return update;
    }

    public int getInterval() {
        return interval;
    }
}
