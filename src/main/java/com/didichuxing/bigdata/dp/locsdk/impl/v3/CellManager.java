/*
 * Private constructor and eager static instance give the v3 generation one CellManagerCore shared
 * by the whole process.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3;

import com.didichuxing.bigdata.dp.locsdk.CellManagerCore;

/**
 * Cells for the v3 generation.
 */
public class CellManager extends CellManagerCore {
    private static final CellManager INSTANCE = new CellManager();

    private CellManager() {
    }

    public static CellManager getInstance() {
        return INSTANCE;
    }
}
