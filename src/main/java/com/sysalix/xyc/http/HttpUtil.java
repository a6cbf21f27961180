package com.sysalix.xyc.http;

public class HttpUtil {

    public static String TEST_URL          = "http://www.api-host.example";
    public static String NEW_TEST_URL      = "http://new.api-host.example";

}
