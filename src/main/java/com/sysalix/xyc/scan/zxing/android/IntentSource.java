/*
 * Enumerates four intent-source constants, one of them NONE, with no behaviour attached.
 */
package com.sysalix.xyc.scan.zxing.android;

public enum IntentSource {
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
