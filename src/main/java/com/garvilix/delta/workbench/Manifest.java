/*
 * Permission name strings built from the application id, which is prepended for the first two and
 * appended for the third.
 */
package com.garvilix.delta.workbench;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = BuildConfig.APPLICATION_ID+".permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = BuildConfig.APPLICATION_ID+".permission.PROCESS_PUSH_MSG";
    public static final String workbench = "getui.permission.GetuiService."+BuildConfig.APPLICATION_ID;
  }
}
