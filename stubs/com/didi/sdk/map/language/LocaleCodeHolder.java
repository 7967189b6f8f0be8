// Stand-in for the maker's map language setting: asks the host for the current language code.
package com.didi.sdk.map.language;

public final class LocaleCodeHolder {

    public interface ILocaleCodeGetter {
        String getCurrentLang();
    }

    private static final LocaleCodeHolder INSTANCE = new LocaleCodeHolder();
    private ILocaleCodeGetter getter;

    private LocaleCodeHolder() {
    }

    public static LocaleCodeHolder getInstance() {
        return INSTANCE;
    }

    public void setCurrentLang(ILocaleCodeGetter getter) {
        this.getter = getter;
    }

    public String getCurrentLang() {
        return getter == null ? "zh-CN" : getter.getCurrentLang();
    }
}
