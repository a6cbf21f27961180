/*
 * Posts the user's profile fields (username, uid, nickname, header, phone) plus a token to the
 * Setting endpoint. The request is built in the constructor from the user passed in, and request()
 * enqueues it through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.util.Utils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpUserInfo {

    private UserData             user;

    private Request              request;
    private String               url = HttpUtil.NEW_TEST_URL + "/XycUser/Setting?i=123";
    /**
     * The only input to the token; it is also the value of the i query parameter in url.
     */
    private String               key = "123";

    public HttpUserInfo(UserData user) {
        this.user = user;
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
        builder.add("username", user.getUsername())
               .add("uid", user.getUid())
               .add("nickname", user.getNickname())
               .add("header", user.getHeader())
               .add("phone", user.getPhone())
               .add("token", MD5Round());
        return builder.build();
    }

    /**
     * The token depends only on key, never on the user: md5 of the uppercased md5 of key followed
     * by key itself, so every instance sends the same token.
     */
    private String MD5Round() {
        return Utils.md5(Utils.md5(key).toUpperCase() + key);
    }
}
