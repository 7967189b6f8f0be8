/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.garvilix.delta.workbench;

import androidx.core.content.FileProvider;

public class CFWBFileProvider extends FileProvider {

    public CFWBFileProvider() {
        super();
    }
}
