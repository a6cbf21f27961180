/*
 * Prepares a GET to returnDeposit for a uid, adding type only when it is given, and queues the
 * request through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import android.text.TextUtils;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpRefund {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycGoods/returnDeposit?";
    private String uid, type;

    public HttpRefund(String uid, String type) {
        this.uid = uid;
        this.type = type;
        builderRequest();
    }

    private void builderRequest() {
        request = new Request.Builder()
                .url(getParams())
                .build();
    }

    public void request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }

    private String getParams() {
        StringBuilder builder = new StringBuilder();
        builder.append(url).append("uid=").append(uid);

        // With uid "5": if type is "", the URL ends "returnDeposit?uid=5"; if type is "x", it ends
        // "uid=5&type=x".
        if (!TextUtils.isEmpty(type)) builder.append("&type=").append(type);

        return builder.toString();
    }
}
