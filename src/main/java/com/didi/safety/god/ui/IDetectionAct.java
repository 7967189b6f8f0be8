package com.didi.safety.god.ui;

/**
 * A page running a card detection that a page shown over it can hold and let go on.
 */
public interface IDetectionAct {
    void pauseDetect();

    void resumeDetect();
}
