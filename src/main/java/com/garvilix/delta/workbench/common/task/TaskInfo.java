/*
 * Plain holder pairing a Runnable with an int when value and a uiThread flag, all set once by the
 * constructor.
 */
package com.garvilix.delta.workbench.common.task;

class TaskInfo {

    Runnable target;
    int when;
    boolean uiThread;

    TaskInfo(Runnable target, int when, boolean uiThread) {
        this.target = target;
        this.when = when;
        this.uiThread = uiThread;
    }
}
