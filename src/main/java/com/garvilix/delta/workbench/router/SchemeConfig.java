/*
 * Route path constants; SCAN is the path ScanHandler registers under.
 */
package com.garvilix.delta.workbench.router;

public class SchemeConfig {
    public static final String SCAN = "/scan";
    public static final String SCAN_PLAIN_RESULT = "/scan/plain_result";
}
