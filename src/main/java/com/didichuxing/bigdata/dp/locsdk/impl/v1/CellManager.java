package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import com.didichuxing.bigdata.dp.locsdk.CellManagerCore;

/**
 * Cells for the v1 generation.
 */
public class CellManager extends CellManagerCore {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final CellManager INSTANCE = new CellManager();

    private CellManager() {
    }

    public static CellManager getInstance() {
        return INSTANCE;
    }
}
