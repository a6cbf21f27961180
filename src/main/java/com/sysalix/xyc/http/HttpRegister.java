/*
 * Posts a username, a verification code and an invite code as a form to Register, built once in
 * the constructor and queued through OkHttpUtil. HttpCode posts to the same path with VCType and
 * phone.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpRegister {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/Register?";
    private String username, verifycode, invitecode;

    public HttpRegister(String username, String verifycode, String invitecode) {
        this.username = username;
        this.verifycode = verifycode;
        this.invitecode = invitecode;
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

        // Unlike the optional type in other classes, invitecode is always added, so an empty code
        // is still sent as an empty field.
        builder.add("username", username)
                .add("verifycode", verifycode)
                .add("invitecode", invitecode);
        return builder.build();
    }


}
