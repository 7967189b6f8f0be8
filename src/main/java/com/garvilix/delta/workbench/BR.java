/*
 * Holds a single int constant, _all, equal to zero.
 */
package com.garvilix.delta.workbench;

public class BR {
    public static final int _all = 0;

}
