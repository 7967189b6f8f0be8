// Stand-in for the maker's unified-login SDK: the login theme the host set, for the SDK's views and their configs.
package com.didi.unifylogin.api;

public class LoginPreferredConfig {
    /** The theme given to the config's setTheme (0 when none was set). */
    public static int getThemeResInt() {
        return ((LoginConfigApi) OneLoginFacade.getConfigApi()).theme;
    }
}
