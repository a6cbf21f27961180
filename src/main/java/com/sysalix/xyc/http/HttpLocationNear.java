/*
 * Prepares a GET to getPark with longitude and latitude as query parameters, built in the
 * constructor and queued through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpLocationNear {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycPark/getPark?";
    private String lng;
    private String lat;

    public HttpLocationNear(String lng, String lat) {
        this.lng = lng;
        this.lat = lat;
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
        StringBuilder sb = new StringBuilder(url);
        // For lng "116.3" and lat "39.9", the URL ends with "getPark?lng=116.3&lat=39.9".
        sb.append("lng=").append(lng)
                .append("&lat=").append(lat);

        return sb.toString();
    }
}
