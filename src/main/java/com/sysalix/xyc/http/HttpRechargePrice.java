/*
 * Prepares a GET to getPrice for an id and type pair, built in the constructor and queued through
 * OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpRechargePrice {
    /**
     * These four public static strings are not final and are never read inside this class; they
     * exist for callers to pass in as id and type.
     */
    public static String DES_TYPE = "yj";
    public static String DES_ID = "13";
    public static String RECHARGE_TYPE = "cz";
    public static String RECHARGE_ID = "14";


    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycGoods/getPrice?";
    private String id, type;

    public HttpRechargePrice(String id, String type) {
        this.id = id;
        this.type = type;
        builderRequest();
    }


    private void builderRequest() {
        request = new Request.Builder()
                .url(getParams())
                .build();
    }

    public void Request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }

    private String getParams() {
        StringBuilder sb = new StringBuilder(url);
        // For id "14" and type "cz", the URL ends with "getPrice?id=14&type=cz".
        sb.append("id=").append(id).append("&type=").append(type);

        return sb.toString();
    }
}
