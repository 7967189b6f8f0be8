package com.garvilix.delta.workbench.webview;

import com.didi.onehybrid.jsbridge.CallbackFunction;

/**
 * The identity check a page started: its url, the page callback awaiting the outcome and the url the outcome goes
 * to. One at a time; a new check replaces the last.
 */
public class SeamIdentifyH5tModel {
    private static final SeamIdentifyH5tModel sModel = new SeamIdentifyH5tModel();

    private String mUrl;
    private CallbackFunction mCallback;
    private String mResultUrl;

    public static SeamIdentifyH5tModel getModel() {
        return sModel;
    }

    public synchronized void setInfo(String url, CallbackFunction callback) {
        mUrl = url;
        mCallback = callback;
    }

    public synchronized void setResultUrl(String resultUrl) {
        mResultUrl = resultUrl;
    }
}
