/*
 * Declares an interface with no members; implementing it adds no methods.
 */
package com.sysalix.xyc.http.service;

public interface BaseHttpInterface {
}
