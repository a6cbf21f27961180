/*
 * Posts a longitude and latitude as form fields to nearpark, built once in the constructor and
 * queued through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpLocation {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycPark/nearpark?";
    private String lng;
    private String lat;

    public HttpLocation(String lng, String lat) {
        this.lng = lng;
        this.lat = lat;
        builderRequest();
    }


    private void builderRequest() {
        request = new Request.Builder()
                .url(url)
                .post(getParams())
                .build();
    }


    public void request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }


    private FormBody getParams() {
        FormBody.Builder builder = new FormBody.Builder();

        // The coordinates are sent as strings exactly as the caller passed them; no parsing or
        // range check happens here.
        builder.add("lng", lng)
                .add("lat", lat);
        return builder.build();
    }


}
