/*
 * Posts the uid and speed_time, with a token derived from speed_time, as a form to SpeedToken, and
 * queues the request through OkHttpUtil. The token is the uppercased md5 of speed_time,
 * Base64-encoded as one unbroken line.
 */
package com.sysalix.xyc.http;

import android.text.TextUtils;
import android.util.Base64;

import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.util.Utils;

import java.io.UnsupportedEncodingException;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpFastLogin {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/SpeedToken?";
    private UserData user;

    public HttpFastLogin(UserData user) {
        this.user = user;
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

        builder.add("uid", user.getUid())
                .add("speed_time", user.getSpeed_time())
                .add("token", getToken());
        return builder.build();
    }

    /**
     * base64(大写MD5(speed_time))，speed_time 为空时返回空串
     *
     * @return
     */
    private String getToken() {
        String token = "";
        // A null or empty speed_time returns "" at once, so the form then sends an empty token
        // field.
        if (TextUtils.isEmpty(user.getSpeed_time())) {
            return token;
        }
        token = Utils.md5(user.getSpeed_time()).toUpperCase();

        try {
            // NO_WRAP keeps the Base64 output free of line breaks. getBytes uses the platform
            // charset, which is UTF-8 on Android.
            token = new String(Base64.encode(token.getBytes(), Base64.NO_WRAP), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return token;
    }


}
