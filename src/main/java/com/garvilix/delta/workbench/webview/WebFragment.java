/*
 * Hosts a hybrid web page in a fragment with a title bar, progress bar and error view.
 * onCreateView inflates the layout, then init reads the WebViewModel from the arguments,
 * configures the WebView and loads the URL; the inner WebViewClient then drives timing, progress,
 * title and error display as pages load. Back presses from the title bar or the hardware key are
 * offered first to the page's WebTitleModule callback, then walk the history skipping blank and
 * repeated entries, and otherwise pop the fragment. Lifecycle callbacks are forwarded to the
 * WebView, which is destroyed with the fragment.
 */
package com.garvilix.delta.workbench.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.NetUtil;
import com.didi.sdk.util.TextUtil;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.base.BaseFragment;
import com.garvilix.delta.workbench.webview.module.FusionBridgeModule;
import com.garvilix.delta.workbench.webview.module.WebTitleModule;
import com.garmetro.garvilix.hybrid.framework.FusionTimeRecorder;

/**
 * <pre>
 *      desc   : WebView父类，显示WebView标题和进度条
 * </pre>
 */
public class WebFragment extends BaseFragment implements UpdateUIHandler, KeyEvent.Callback {

    /**
     * Argument keys read by initArgument: the first holds a Serializable WebViewModel, the second
     * a URL string that overrides the model's url.
     */
    public static final String KEY_WEB_VIEW_MODEL = "web_view_model";
    public static final String KEY_WEB_VIEW_URL = "web_view_url";

    /**
     * Reset to false on every page start; onPageFinished copies the document title into the bar
     * only while it is false.
     */
    private boolean mTitleByJs = false;

    private Logger logger = LoggerFactory.getLogger("WebFragment");

    protected BaseWebView mWebView;
    protected WebViewModel mWebViewModel;
    protected WebTitleBar mWebTitleBar;
    protected FusionBridgeModule mJsBridge;
    protected LinearLayout mProgressLayout;
    private View mRootView;

    private FusionTimeRecorder mFusionTimeRecorder;

    private ImageView mErrorImage;
    private TextView mErrorText;
    private View mErrorView;

    /**
     * Consulted in shouldOverrideUrlLoading before the default handling; init registers a
     * CommonUrlOverrider.
     */
    private OverrideUrlLoaderSet mUrlOverriders = new OverrideUrlLoaderSet();

    /**
     * 处理标题栏返回按钮点击（先交给H5拦截）
     */
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the page's callback takes the press nothing else happens; otherwise goBack
            // walks history and pops the fragment if nothing is left.
            if (interceptBackKey()) {
                return;
            }
            goBack(true);
        }
    };

    /**
     * 点击 Web title中关闭按钮
     */
    private View.OnClickListener mOnCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popBack();
        }
    };

    /**
     * 重新加载URL的监听
     */
    private View.OnClickListener mReloadListener = new View.OnClickListener() {
        // Time of the last accepted reload, kept in this single listener instance and shared
        // across all clicks.
        private long mLastClickTime = 0;

        @Override
        public void onClick(View view) {
            long nowClickTime = System.currentTimeMillis();
            // Clicks within 3000 ms of the last reload are dropped, e.g. last reload at 10000, a
            // click at 12500 is ignored, one at 13000 reloads.
            if (nowClickTime - mLastClickTime < 3 * 1000) {
                return;
            }

            String uri = mWebView.getUrl();
            // After an error on API 18+ the WebView was sent to about:blank, so reloading it would
            // show nothing; the nearest earlier real page is used instead.
            if (TextUtils.equals(uri, "about:blank")) {
                String backUrl = "";
                WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
                int offset = -1;
                // Offset moves one step further back each pass, e.g. history [A, about:blank] at
                // index 1 finds A at offset -1; if the start of history is reached, backUrl stays
                // empty.
                while (mWebView.canGoBackOrForward(offset)) {
                    WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + offset);
                    String itemUrl = (historyItem == null) ? null : historyItem.getUrl();
                    if (itemUrl == null || itemUrl.equals("about:blank")) {
                        offset--;
                    } else {
                        backUrl = itemUrl;
                        break;
                    }
                }
                uri = backUrl;
            }

            // With no page found, the model's original URL is loaded through openUrl, which also
            // shows the progress bar and may append parameters.
            if (!TextUtils.isEmpty(uri)) {
                mWebView.loadUrl(uri);
                mErrorView.setVisibility(View.GONE);
            } else {
                openUrl(mWebViewModel.url);
                mErrorView.setVisibility(View.GONE);
            }

            // Updated only after a reload is attempted, so dropped clicks do not extend the
            // 3-second window.
            mLastClickTime = nowClickTime;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A WebView left from an earlier onCreateView of this same instance is torn down before a
        // new layout replaces it.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mRootView = inflater.inflate(R.layout.f_webview_fragment, container, false);
        init();
        return mRootView;
    }

    private void init() {
        mWebView = (BaseWebView) mRootView.findViewById(R.id.web_view);
        mWebView.setUpdateUIHandler(this);
        mWebTitleBar = (WebTitleBar) mRootView.findViewById(R.id.web_title_bar);
        // 标题栏返回按钮和关闭按钮的监听
        mWebTitleBar.setOnBackClickListener(mOnBackClickListener);
        mWebTitleBar.setOnCloseClickListener(mOnCloseClickListener);
        mProgressLayout = (LinearLayout) mRootView.findViewById(R.id.progress_view);
        mErrorView = mRootView.findViewById(R.id.web_error_view);
        mErrorImage = (ImageView) mRootView.findViewById(R.id.web_error_image);
        mErrorText = (TextView) mRootView.findViewById(R.id.web_error_text);

        // initArgument must run before initWebView, which reads mWebViewModel.url, and after the
        // title bar is found, since it sets the title.
        initArgument();
        initWebView();
        addOverrideUrlLoader(new CommonUrlOverrider());
    }

    /**
     * 初始化参数
     */
    protected void initArgument() {
        Bundle arguments = getArguments();
        // Default model used when there are no arguments or no model key.
        mWebViewModel = new WebViewModel();
        if (arguments != null) {
            if (arguments.containsKey(KEY_WEB_VIEW_MODEL)) {
                mWebViewModel = (WebViewModel) arguments.getSerializable(KEY_WEB_VIEW_MODEL);
            }
            if (arguments.containsKey(KEY_WEB_VIEW_URL)) {
                // When both keys are present, this URL replaces the model's url and caching is
                // forced on.
                mWebViewModel.url = arguments.getString(KEY_WEB_VIEW_URL);
                mWebViewModel.isSupportCache = true;
            }

            // The title bar is shown if a title is given or the model asks for it; otherwise it
            // keeps the layout's visibility.
            if (!TextUtil.isEmpty(mWebViewModel.title) || mWebViewModel.isShowTitleBar) {
                mWebTitleBar.setTitle(mWebViewModel.title);
                mWebTitleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initWebView() {
        // Without a URL the WebView is left unconfigured and nothing loads.
        if (TextUtils.isEmpty(mWebViewModel.url)) {
            return;
        }

        // Timing sequence: activityStarted here, beginLoadUrl in openUrl, then pageStarted,
        // pageFinished and flush in InnerWebViewClient.
        mFusionTimeRecorder = new FusionTimeRecorder(mWebViewModel.url, FusionEngine.getBusinessAgent().shouldIntercept(getContext(), mWebViewModel.url));
        mFusionTimeRecorder.activityStarted();

        mWebView.setWebViewSetting(mWebViewModel);

        mWebView.setWebViewClient(new InnerWebViewClient(mWebView));
        // third-party pages call the phone or send data events through prompt()
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Returning true after confirm() tells the WebView the prompt is handled, so no
                // prompt dialog is shown.
                ThirdPartyPromptHandler.process(view, message, defaultValue, url, result);
                result.confirm();
                return true;
            }
        });
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Kept so onActivityResult can pass image chooser results to the bridge.
        mJsBridge = mWebView.getFusionBridge();

        openUrl(mWebViewModel.url);
    }

    private void openUrl(String uri) {
        mFusionTimeRecorder.beginLoadUrl();

        showProgress();
        if (mWebViewModel.isAddCommonParam || mWebViewModel.isPostBaseParams) {
            uri = appendQueryParamsInternal(uri);
        }

        mWebView.loadUrl(uri);
    }

    private String appendQueryParamsInternal(String uri) {
        return uri;
    }

    @NonNull
    private String addCommonUrl(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        return uri;
    }

    /**
     * Show progress ui.
     */
    protected void showProgress() {
        // Visibility is changed only when it differs from the target state.
        if (mProgressLayout.getVisibility() != View.VISIBLE) {
            mProgressLayout.setVisibility(View.VISIBLE); // 显示进度条
        }
    }


    /**
     * Hide progress ui.
     */
    protected void hideProgress() {
        if (mProgressLayout.getVisibility() == View.VISIBLE) {
            mProgressLayout.setVisibility(View.GONE); // 进度条不再显示
        }
    }

    /**
     * 返回到历史记录中第一个既不是当前url也不是about:blank的页面；
     * 当前页为about:blank且无网络时直接关闭页面；
     * 没有可返回的页面且nativeBack为true时关闭页面。
     */
    private boolean goBack(boolean nativeBack) {
        if (mWebView == null) {
            return false;
        }

        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }

        // A snapshot of history, read by index relative to the current entry.
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        String currUrl = mWebView.getUrl();
        int offset = -1;
        while (mWebView.canGoBackOrForward(offset)) {
            // On about:blank with no network the fragment is closed at once instead of going back;
            // this check runs only while there is history to walk.
            if (TextUtils.equals(currUrl, "about:blank") && !NetUtil.isAvailable(getContext())) {
                popBack();
                return true;
            } else {
                // E.g. history [A, B, B] at index 2 with current URL B: offset -1 is B again, so
                // offset -2 finds A and goBackOrForward(-2) runs.
                WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + offset);
                String url = (historyItem == null) ? null : historyItem.getUrl();
                if (url != null && !TextUtils.equals(url, currUrl) && !TextUtils.equals(url, "about:blank")) {
                    mWebView.goBackOrForward(offset);
                    return true;
                } else {
                    offset--;
                }
            }
        }
        // When nothing suitable was found, true closes the fragment; false leaves the press to the
        // caller.
        if (nativeBack) {
            popBack();
            return true;
        }
        return false;
    }

    /**
     * pop back
     */
    protected void popBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * 拦截H5按返回键事件，把控制权转移给H5
     */
    private boolean interceptBackKey() {
        if (mWebView == null) {
            return false;
        }

        // A page sets a back handler through WebTitleModule; if one is set it is invoked and the
        // press is consumed.
        final WebTitleModule webTitleModule = (WebTitleModule) mWebView.getExportModuleInstance(WebTitleModule.class);
        if (webTitleModule == null) {
            Log.d("WebTitleModule", "set  webTitleModule is null");
            return false;
        }
        if (webTitleModule.getCallbackFunction() == null) {
            Log.d("WebTitleModule", "getCallbackFunction is null");
            return false;
        }
        webTitleModule.getCallbackFunction().onCallBack();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // isAdded keeps a detached fragment from touching its WebView or fragment manager.
        if (isAdded() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (interceptBackKey()) {
                return true;
            }
            // With an empty back stack, false leaves the back key to the caller instead of
            // popping.
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
                return false;
            }
            return goBack(true);
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public void updateUI(String action, Object... args) {
    }

    protected void showProgressDialog(String message) {

    }

    /**
     * 处理页面加载开始、完成、错误以及URL拦截
     */
    protected class InnerWebViewClient extends BaseWebView.WebViewClientEx {
        public InnerWebViewClient(HybridableContainer container) {
            super(container);
        }

        /**
         * 通知主机应用当前页面由于资源的负载错误而没有加载
         * @param view      产生错误的WebView
         * @param errorCode error_code
         * @param description description
         * @param failingUrl 造成错误时正在加载的url
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgress();
            // Below API 18 the page is cleared; otherwise about:blank replaces it, which is why
            // the reload listener searches history.
            if (Build.VERSION.SDK_INT < 18) {
                view.clearView();
            } else {
                view.loadUrl("about:blank");
            }
            showErrorView(errorCode, description, failingUrl);
        }

        /**
         * 新的url即将被加载，先交给已注册的OverrideUrlLoader处理
         *
         * @param view WebView
         * @param url url
         * @return boolean 是否停止当前的加载工作
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the overrider set claims the URL, the WebView does not load it.
            if (mUrlOverriders.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 进入页面开始加载时调用
         *
         * @param view Webview
         * @param url url
         * @param favicon Sting
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mFusionTimeRecorder.pageStarted();

            mTitleByJs = false;
        }


        /**
         * 在网页页面加载完成时调用
         *
         * @param view Webview
         * @param url url
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mFusionTimeRecorder.pageFinished();
            // Flushed after pageFinished so the recorded timings include the finish.
            mFusionTimeRecorder.flush();

            // The close button shows only when there is history to go back through and the model
            // allows it.
            if (mWebView.canGoBack() && mWebViewModel.canShowTitleBarClose) {
                mWebTitleBar.setCloseBtnVisibility(View.VISIBLE);
            } else {
                mWebTitleBar.setCloseBtnVisibility(View.GONE);
            }

            if (mWebViewModel.canChangeWebViewTitle && !mTitleByJs) {
                String webTitle = view.getTitle();
                // Empty titles and http/https URLs, which URLUtil.isNetworkUrl reports, are not
                // shown as the title.
                if (!TextUtils.isEmpty(webTitle) && !URLUtil.isNetworkUrl(webTitle)) {
                    mWebTitleBar.setTitleName(webTitle);
                }
            }
            WebSettings webSettings = view.getSettings();

            // Lets network images load once the page is done, undoing any block set earlier in the
            // settings.
            webSettings.setBlockNetworkImage(false); // 重新加载网络图片

            hideProgress();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getActivity();
            }

        }
    }


    /**
     * Overriders added here join the set consulted in shouldOverrideUrlLoading.
     */
    protected void addOverrideUrlLoader(OverrideUrlLoader urlLoader) {
        mUrlOverriders.addOverrideUrlLoader(urlLoader);
    }

    /**
     * 显示错误界面
     *
     * @param errorCode 错误码
     * @param description 错误描述信息
     * @param failingUrl 错误加载的URL地址
     */
    private void showErrorView(int errorCode, String description, String failingUrl) {
        mErrorView.setVisibility(View.VISIBLE);

        // File-not-found and timeout errors show no retry; connect, host lookup, proxy-auth and
        // any other error make the error view reload on click.
        if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
            mErrorImage.setImageResource(R.drawable.icon_webview_error_notfound);
            mErrorText.setText(R.string.webview_error_notfound);
            mErrorView.setOnClickListener(null);
        } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
            mErrorImage.setImageResource(R.drawable.icon_webview_error_connectfail);
            mErrorText.setText(R.string.webview_error_connectfail);
            mErrorView.setOnClickListener(mReloadListener);
        } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            mErrorImage.setImageResource(R.drawable.icon_webview_error_busy);
            mErrorText.setText(R.string.webview_error_busy);
            mErrorView.setOnClickListener(null);
        } else {
            mErrorImage.setImageResource(R.drawable.icon_webview_error_connectfail);
            mErrorText.setText(R.string.webview_error_connectfail);
            mErrorView.setOnClickListener(mReloadListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle callback is forwarded so the WebView pauses and resumes with the
        // fragment.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWebView != null) {
            mWebView.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image chooser results started from the page go back through the bridge.
        if (mJsBridge != null) {
            mJsBridge.handleChooseImageResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // remove webview from parent
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * 获取根视图
     */
    public View getRootView() {
        return mRootView;  //Fragment的子视图
    }
}
