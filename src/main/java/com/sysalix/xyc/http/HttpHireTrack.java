/*
 * Prepares a GET to getCarRecord for one listid, built in the constructor and queued through
 * OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpHireTrack {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycCar/getCarRecord?";
    private String listid;

    public HttpHireTrack(String listid) {
        this.listid = listid;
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
        // For example, listid "15" produces ".../getCarRecord?listid=15"; the value is appended
        // exactly as given.
        sb.append("listid=").append(listid);

        return sb.toString();
    }
}
