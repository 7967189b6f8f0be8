// Stand-in for the H5 image-capture kit (outside the tree): the outcome of taking or picking a picture.
package com.garvilix.delta.workbench.webview.functions.image;

public interface ImageCallback {
    void onSuccess(String base64);

    void onSuccess(String base64, String imgType);

    void onFail();

    void onCancel();

    void onPermissionFail();
}
