/*
 * In the main process, builds a new ApplicationDelegateManager for the Application and has it
 * notify onCreate. In any other process onCreate returns without doing anything.
 */
package com.garvilix.delta.workbench.app.delegate;

import android.app.Application;

import androidx.annotation.Keep;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;

/**
 * 载入流程中，最后执行delegate
 */
@Keep
public class EndApplicationDelegate extends ApplicationDelegate {


    private Logger logger = LoggerFactory.getLogger("EndApplicationDelegate");

    /**
     * Stays null outside the main process.
     */
    private ApplicationDelegateManager delegateManager;


    @Override
    public void onCreate(Application application) {
        //只允许主进程加载
        if (!isMainProcess(application)) {
            return;
        }

        logger.debug("EndApplicationDelegate onCreate");
        
        delegateManager = new ApplicationDelegateManager(application);
        delegateManager.notifyOnCreateMethod();
    }
}
