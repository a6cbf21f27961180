/*
 * Builds a GET request to the getList endpoint, with the uid as its only query parameter, fixed at
 * construction. Request() enqueues it via OkHttpUtil with the caller's callback.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpWalletDetail {

    private String               uid;

    private Request              request;
    private String               url = HttpUtil.NEW_TEST_URL + "/XycUser/getList?";

    public HttpWalletDetail(String uid) {
        this.uid = uid;
        builderRequest();
    }

    private void builderRequest() {
        request = new Request.Builder().url(getParams()).build();
    }

    public void Request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }

    private String getParams() {
        StringBuilder builder = new StringBuilder(url);
        // url already ends with '?', so uid 42 gives a url ending in getList?uid=42.
        builder.append("uid=").append(uid);
        return builder.toString();
    }
}
