/*
 * Login screen view contract: it exposes its presenter, accepts lifecycle delegates the presenter
 * registers, and takes commands for the title, error popup, voice-dial and auto-login display.
 */
package com.didi.one.login.card.view;

import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.card.app.IActivityLifeCycle;
import com.didi.one.login.card.presenters.ability.ILoginPresenter;

public interface ILoginView extends IView, FragmentSwitcher {
    ILoginPresenter getLoginPresenter();

    void registerActivityLifeCycle(IActivityLifeCycle activityDelegate);

    void unregisterActivityLifeCycle(IActivityLifeCycle activityDelegate);

    void setTitle(String title);

    void setAutoLoginByPW(boolean flag);

    void showPopErr(String error);

    void hidePopErr();

    void setShowVoiceDial(boolean showVoiceDial, String voiceDialContent);

    void setPreStat(int preStat);
}
