/*
 * Holds base server addresses; NEW_TEST_URL is read once at class load and prefixes the request
 * classes' endpoint paths.
 */
package com.sysalix.xyc.http;

public class HttpUtil {

    public static String TEST_URL          = "http://www.api-host.example";
    // 系统属性 xyc.api 指向另一后台
    public static String NEW_TEST_URL      = System.getProperty("xyc.api", "http://new.api-host.example");

}
