/*
 * Holds only IconType, the icon kinds an alert can be given.
 */
package com.didi.sdk.view.dialog;

public class AlertController {
    public enum IconType {
        INFO, RIGHT
    }
}
