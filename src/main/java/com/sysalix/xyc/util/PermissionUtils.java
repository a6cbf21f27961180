/*
 * Declares a class with no fields and no methods of its own.
 */
package com.sysalix.xyc.util;

public class PermissionUtils {
}
