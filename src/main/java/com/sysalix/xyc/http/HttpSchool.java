/*
 * Prepares a GET to getAcademy filtered by a single type value, built in the constructor and
 * queued through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpSchool {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycAcademy/getAcademy?";
    private String type;

    public HttpSchool(String type) {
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
        // The type is appended exactly as given after the trailing "?"; a null type becomes the
        // text "null".
        sb.append("type=").append(type);

        return sb.toString();
    }
}
