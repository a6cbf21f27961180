/*
 * Holds a custom app permission name as a string constant.
 */
package com.sysalix.xyc;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.sysalix.xyc.permission.JPUSH_MESSAGE";
  }
}
