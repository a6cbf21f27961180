/*
 * Prepares a GET to getMenulist for one catid, built in the constructor and queued through
 * OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpQuestion {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycCommques/getMenulist?";
    private String catid;

    public HttpQuestion(String catid) {
        this.catid = catid;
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
        // The catid is appended exactly as given after the "?" that ends the base URL.
        sb.append("catid=").append(catid);

        return sb.toString();
    }
}
