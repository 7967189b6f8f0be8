package com.garvilix.delta.workbench.webview;

import java.io.Serializable;

/**
 * What a web page host shows: the start url, its title bar and how the page loads.
 */
public class WebViewModel implements Serializable {
    public String url;
    public String title;
    public boolean isSupportCache;
    public boolean isShowTitleBar;
    public boolean isAddCommonParam;
    public boolean isPostBaseParams;
    public boolean canShowTitleBarClose;
    public boolean canChangeWebViewTitle;
}
