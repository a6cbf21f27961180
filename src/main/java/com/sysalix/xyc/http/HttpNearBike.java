/*
 * Posts a Point's longitude and latitude as a form to getCarList, built once in the constructor
 * and queued through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import com.sysalix.xyc.entity.Point;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpNearBike {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycCar/getCarList?";
    private Point point;

    public HttpNearBike(Point point) {
        this.point = point;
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
        // The coordinates are taken from the Point at construction time, so later changes to that
        // Point are not sent.
        builder.add("lng", point.getLng())
                .add("lat", point.getLat());

        return builder.build();
    }


}
