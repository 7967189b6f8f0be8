/*
 * Base fragment that requires its host activity to implement BackHandledInterface and registers
 * itself there on each onStart, so the host's back handling reaches the latest started fragment.
 * It inflates the layout from a @ContentView annotation and forwards loading-dialog calls to a
 * BaseActivity host. It also merges onResume, onPause and setUserVisibleHint into one visibility
 * callback that drives OmegaSDK page tracking and the onVisible and onInvisible hooks.
 */
package com.garvilix.delta.workbench.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didichuxing.omega.sdk.init.OmegaSDK;

public class BaseFragment extends Fragment {

    protected Logger mLogger = LoggerFactory.getLogger(getClass());

    protected BackHandledInterface mBackHandledInterface;

    /**
     * 第一次可见
     */
    private boolean onFirstVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getClass().isAnnotationPresent(ContentView.class)) { // 注解标识
            // attachToRoot is false because the fragment manager adds the returned view itself.
            return inflater.inflate(getClass().getAnnotation(ContentView.class).value(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mBackHandledInterface.setSelectedFragment(this);
    }

    /**
     * 显示提示窗口
     */
    public void showLoading() {
        // Any failure, such as a host that is not a BaseActivity or no host at all, is caught and
        // printed rather than thrown.
        try {
            ((BaseActivity) getActivity()).showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    public void hideLoading() {
        try {
            ((BaseActivity) getActivity()).hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getNetworkTag() {
        return getClass().getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports only while the hint is true, so a resumed page the user cannot see is not
        // tracked; setUserVisibleHint covers later changes.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        // A child counts as visible only when its parent does too, so a child of a hidden pager
        // page reports false.
        if (getParentFragment() != null) {
            return getParentFragment().getUserVisibleHint() && super.getUserVisibleHint();
        } else {
            return super.getUserVisibleHint();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes made before the fragment resumes are left to onResume; this path passes
        // hasUpdated as true.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    public void trackPageStart(boolean force) {
        // force sends the event even when trackPage() returns false.
        if (force || trackPage()) {
            OmegaSDK.fireFragmentResumed(this);
        }
    }

    public void trackPageStart() {
        trackPageStart(false);
    }

    public void trackPageEnd(boolean force) {
        if (force || trackPage()) {
            OmegaSDK.fireFragmentPaused(this);
        }
    }

    public void trackPageEnd() {
        trackPageEnd(false);
    }

    /**
     * Tracking runs on every change. On the first visible event, onVisible is skipped if
     * onFirstVisible() returns true; the field then becomes true, so each later visible event
     * calls onVisible. With the default false, onVisible runs every time.
     */
    private void onVisibilityChangedToUser(boolean isVisibleToUser, boolean hasUpdated) {
        if (isVisibleToUser) {
            trackPageStart();
        } else {
            trackPageEnd();
        }

        if (isVisibleToUser) {
            if (onFirstVisible || !onFirstVisible()) {
                onVisible(hasUpdated);
            }
            onFirstVisible = true;
        } else {
            onInvisible();
        }
    }

    /**
     * Fragment 和 Viewpager使用时，Fragment可见不代表走onResume, 可通过setUserVisibleHint确定是否可见
     */
    public void onVisible(boolean hasUpdated) {
        mLogger.debug("=========>>> onVisible " + hasUpdated);
    }

    protected boolean onFirstVisible() {
        return false;
    }

    protected void onInvisible() {
    }

    protected boolean trackPage() {
        return true;
    }

    protected Object getPageName() {
        return this;
    }

    /**
     * 返回true表示消耗了backpressed事件
     */
    public boolean onBackPressed() {
        // The default false lets BaseActivity pop the back stack or finish.
        return false;
    }
}
