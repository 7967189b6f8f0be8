// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): language service.
package com.didichuxing.swarm.toolkit;

import java.util.List;

public interface LanguageService {
    interface OnLanguageChangedListener {
        void onLanguageChanged(String language);
    }

    void addOnLanguageChangedListener(OnLanguageChangedListener listener);

    void removeOnLanguageChangedListener(OnLanguageChangedListener listener);

    List<OnLanguageChangedListener> getOnLanguageChangedListeners();

    String getLanguage();
}
