/*
 * Keeps a list of language-change listeners and reports a fixed language tag, logging each add and
 * remove under one debug tag. This class never calls the listeners itself;
 * getOnLanguageChangedListeners returns the live list to its callers.
 */
package com.garvilix.delta.workbench.swarm;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didichuxing.swarm.toolkit.LanguageService;

import java.util.LinkedList;
import java.util.List;

public class LanguageServiceImpl implements LanguageService {

    private static Logger log = LoggerFactory.getLogger("LanguageServiceImpl");
    private static final String TAG = "multilocale-debug";

    /**
     * A plain LinkedList with no synchronization; duplicates are kept, and remove drops only the
     * first match.
     */
    private LinkedList<OnLanguageChangedListener> listeners = new LinkedList<>();

    public LanguageServiceImpl() {
    }

    @Override
    public void addOnLanguageChangedListener(OnLanguageChangedListener listener) {
        // Null is logged and ignored rather than stored.
        if (listener == null) {
            log.infoEvent(TAG, TAG, "addOnLanguageChangedListener listeners is null");
            return;
        }
        log.infoEvent(TAG, TAG, "addOnLanguageChangedListener...");
        listeners.add(listener);
    }

    @Override
    public void removeOnLanguageChangedListener(OnLanguageChangedListener listener) {
        if (listener == null) {
            log.infoEvent(TAG, TAG, "removeOnLanguageChangedListener listeners is null");
            return;
        }
        log.infoEvent(TAG, TAG, "removeOnLanguageChangedListener...");
        listeners.remove(listener);
    }

    @Override
    public List<OnLanguageChangedListener> getOnLanguageChangedListeners() {
        // Returns the field itself, not a copy, so any change made through the returned list
        // alters this service's list.
        return listeners;
    }

    @Override
    public String getLanguage() {
        // Fixed tag; it does not follow the device locale.
        return "zh-CN";
    }

}
