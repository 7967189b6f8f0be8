/*
 * One process-wide LocBusinessHelperCore for v2, created eagerly; the v2 DIDILocationManagerImpl
 * hands it to its base class at construction.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.LocBusinessHelperCore;

/**
 * Recent fixes of the v2 manager.
 */
public class DIDILocBusinessHelperImpl extends LocBusinessHelperCore {
    private static final DIDILocBusinessHelperImpl INSTANCE = new DIDILocBusinessHelperImpl();

    private DIDILocBusinessHelperImpl() {
    }

    public static DIDILocBusinessHelperImpl getInstance() {
        return INSTANCE;
    }
}
