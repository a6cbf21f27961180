/*
 * Prepares a GET to getCarInfo for one car number, built once in the constructor and queued
 * through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpCarInfo {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycCar/getCarInfo?";
    private String CarNumber;

    public HttpCarInfo(String CarNumber) {
        this.CarNumber = CarNumber;
        builderRequest();
    }


    private void builderRequest() {
        request = new Request.Builder()
                .url(getParams())
                .build();
    }

    /**
     * This method is named Request with a capital R, unlike request in several sibling classes.
     * Every call queues the same prebuilt Request.
     */
    public void Request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }

    private String getParams() {
        StringBuilder sb = new StringBuilder(url);
        sb.append("CarNumber=").append(CarNumber);

        return sb.toString();
    }
}
