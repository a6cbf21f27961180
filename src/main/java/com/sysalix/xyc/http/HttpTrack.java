/*
 * Builds a GET request once, at construction, by appending listid to the getCarRecord endpoint as
 * its only query parameter. Request() then hands that request and the caller's callback to
 * OkHttpUtil for asynchronous sending.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpTrack {

    private Request              request;
    private String               listid;
    private String               url = HttpUtil.NEW_TEST_URL + "/XycCar/getCarRecord?";

    public HttpTrack(String listid) {
        this.listid = listid;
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
        // The base url already ends with '?', so the parameter follows it directly; a null listid
        // becomes the text "null".
        builder.append("listid=").append(listid);
        return builder.toString();
    }
}
