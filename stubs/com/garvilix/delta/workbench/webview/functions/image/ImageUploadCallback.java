// Stand-in for the H5 image-capture kit (outside the tree): a picture taken and encoded for the page.
package com.garvilix.delta.workbench.webview.functions.image;

public interface ImageUploadCallback {
    void onSuccess(String base64);
}
