/*
 * Declares an empty generic class whose two type parameters are named String and T.
 */
package com.sysalix.xyc.http;

public class BaseHttp<String, T> {
}
