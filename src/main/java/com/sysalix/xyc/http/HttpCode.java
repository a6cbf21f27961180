/*
 * Posts a VCType and a phone number as a form to the Register path, the same path HttpRegister
 * posts to with other fields, and queues the request through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpCode {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/Register?";
    private String VCType;
    private String phone;

    public HttpCode(String VCType, String phone) {
        this.VCType = VCType;
        this.phone = phone;
        // Both fields are assigned first because getParams reads them while the constructor builds
        // the body.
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

        builder.add("VCType", VCType).add("phone", phone);
        return builder.build();
    }


}
