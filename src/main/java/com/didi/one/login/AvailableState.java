/*
 * Decides whether overseas account login is available. A remote toggle must allow it, and then a
 * listener set from outside reports whether the user is overseas. When no listener has been set,
 * the answer is false.
 */
package com.didi.one.login;

import com.didichuxing.apollo.sdk.Apollo;

/**
 * Description 根据各种状态，判断是否可用
 */
public class AvailableState {

    /**
     * 海外账号登录是否可用
     *
     * @return true：可用，false：不可用
     */
    public static boolean isAmericanAccountAvailable() {
        // The toggle is checked first, so the listener is consulted only when the toggle allows.
        if (Apollo.getToggle("Passport_Login_Global_v5").allow()) {
            return isInAmerican();
        }
        return false;
    }

    /**
     * 由外部设置的监听判断是否处于海外，未设置时返回 false
     */
    public static boolean isInAmerican() {
        if (sJudgeLocByMisListener != null) {
            return sJudgeLocByMisListener.onJudgeInAmerican();
        }
        return false;
    }

    /**
     * Static, so one listener is shared by all callers. A later set call replaces the earlier one,
     * and setting null brings back the false answer.
     */
    private static JudgeLocByMisListener sJudgeLocByMisListener;

    public static void setJudgeLocByMisListener(JudgeLocByMisListener listener) {
        sJudgeLocByMisListener = listener;
    }

    public interface JudgeLocByMisListener {
        boolean onJudgeInAmerican();
    }
}
