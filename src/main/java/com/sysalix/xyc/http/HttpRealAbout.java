/*
 * Prepares a GET to RealAbout with type and uid as query parameters, built in the constructor and
 * queued through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpRealAbout {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/RealAbout?";
    private String type, uid;

    public HttpRealAbout(String uid, String type) {
        this.type = type;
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
        // The constructor takes uid first, but the query puts type first: uid "3" and type "a"
        // give "RealAbout?type=a&uid=3".
        sb.append("type=").append(type).append("&uid=").append(uid);

        return sb.toString();
    }
}
