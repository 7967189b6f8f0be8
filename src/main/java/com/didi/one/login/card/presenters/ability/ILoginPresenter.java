package com.didi.one.login.card.presenters.ability;

/**
 * State of the card login: the current step, the step it came from and the flags handed between steps.
 */
public interface ILoginPresenter {
    int getStatus();

    void setStatus(int stat);

    int getPreMainStatus();

    void setPreMainStatus(int preMainStat);

    String getUserType();

    String getGW();

    String getSkip();

    void setShowVoiceDial(boolean showVoiceDial, String content);

    boolean getShowVoiceDial();

    String getShowVoiceContent();

    void setAutoLoginByPW(boolean isAuto);

    boolean getAutoLoginByPW();
}
