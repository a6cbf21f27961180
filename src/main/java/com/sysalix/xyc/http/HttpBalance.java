/*
 * Prepares a GET to GetUserBlance that carries the user id as the user_id query parameter, then
 * queues it through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpBalance {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/GetUserBlance?";
    private String uid;

    public HttpBalance(String uid) {
        this.uid = uid;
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
        // The base URL already ends with "?", so the parameter follows it directly; a null uid
        // appends the text "null".
        sb.append("user_id=").append(uid);

        return sb.toString();
    }
}
