/*
 * Sends a GET to buyNow with a query string supplied whole by the caller, queued through
 * OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpPay {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycGoods/buyNow?";
    private String params;

    public HttpPay(String params) {
        this.params = params;
        builderRequest();
    }


    private void builderRequest() {
        // The base URL already ends with "?", so params must not start with one; for example,
        // "a=1&b=2" gives ".../buyNow?a=1&b=2".
        request = new Request.Builder()
                .url(url + params)
                .build();
    }

    public void Request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }
}
