/*
 * Scheme and host of the URIs that AbsRouterProcessor accepts, matched ignoring case.
 */
package com.garvilix.delta.workbench.app.scheme;

public class Const {
    public static final String SCHEME_BLUE_KING = "blueking";
    public static final String HOST_ROUTER = "router";
}
