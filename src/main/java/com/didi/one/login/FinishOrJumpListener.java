package com.didi.one.login;

/**
 * A login screen host: told when a step ends the flow (finish, or jump to the next screen).
 */
public interface FinishOrJumpListener {
    void onFinishOrJump();
}
