// Stand-in for the maker's base-SDK common dialog: its button and icon kinds, used by DialogHelper.
package com.didi.sdk.login.view;

public class CommonDialog {
    public enum ButtonType {
        ONE, TWO
    }

    public enum IconType {
        INFO, RIGHT, WRONG
    }
}
