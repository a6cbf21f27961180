/*
 * Posts a username and a verification code as a form to Login, built once in the constructor and
 * queued through OkHttpUtil on each request call.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpLogin {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/Login?";
    private String username, verifycode;

    public HttpLogin(String username, String verifycode) {
        this.username = username;
        this.verifycode = verifycode;
        // Runs after both fields are set, because getParams reads them to build the form body.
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

        builder.add("username", username).add("verifycode", verifycode);
        return builder.build();
    }


}
