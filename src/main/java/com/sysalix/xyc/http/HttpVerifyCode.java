/*
 * Requests a verification code by POSTing the code type and phone number as a form to the
 * sendVerificationCode endpoint. The request is built once in the constructor, and request() only
 * enqueues it through OkHttpUtil with the caller's callback.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpVerifyCode {

    private String               VCType;
    private String               phone;

    private Request              request;
    private String               url = HttpUtil.NEW_TEST_URL + "/XycUser/sendVerificationCode?";

    public HttpVerifyCode(String VCType, String phone) {
        this.VCType = VCType;
        this.phone = phone;
        builderRequest();
    }

    private void builderRequest() {
        request = new Request.Builder().url(url).post(getParams()).build();
    }

    /**
     * 进行网络请求
     */
    public void request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }

    /**
     * 将需要请求的参数拼接好
     * 
     * @return
     */
    private FormBody getParams() {
        FormBody.Builder builder = new FormBody.Builder();
        // Neither value is checked here before sending.
        builder.add("VCType", VCType).add("phone", phone);
        return builder.build();
    }
}
