/*
 * Relative directory paths under one shared root, each built by appending a subfolder with the
 * platform separator; FileUtil resolves them under external storage.
 */
package com.garvilix.delta.workbench.util;

import java.io.File;

public class FileConfig {

    public static final String DIR_PUBLIC_ROOT = "Didi/.cf/blueking";

    @Deprecated
    public static final String DIR_LOG = DIR_PUBLIC_ROOT + File.separator + "Log";

    public static final String DIR_IMAGE = DIR_PUBLIC_ROOT + File.separator + "Image";

    public static final String DIR_UPDATE = DIR_PUBLIC_ROOT + File.separator + "Update";

}
