package com.didi.sdk.address;

import java.io.Serializable;

/**
 * The look a caller gives the picker screens (extra "extraTheme").
 */
public class DidiAddressTheme implements Serializable {
    public int defaultBackgroundColor;
}
