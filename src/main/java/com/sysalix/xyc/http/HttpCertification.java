/*
 * Posts seven UserData fields plus a token as a form to RealSetting, then queues the request
 * through OkHttpUtil. The body is built once in the constructor, so the UserData values are
 * captured at that moment.
 */
package com.sysalix.xyc.http;

import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.util.Utils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpCertification {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/RealSetting?i=123";
    /**
     * This fixed key is the only input to MD5Round, and the URL's i parameter holds the same
     * literal.
     */
    private String key = "123";
    private UserData user;

    public HttpCertification(UserData user) {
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
        builder.add("username", user.getUsername())
                .add("uid", user.getUid())
                .add("school", user.getSchool())
                .add("idnumber", user.getIdnumber())
                .add("authentication", user.getAuthentication())
                .add("surename", user.getSurename())
                .add("studentidcard", user.getStudentidcard())
                .add("token", MD5Round());
        // The token is added last; the server receives the fields in this order.
        return builder.build();
    }

    /**
     * md5(大写md5(key)+key)
     *
     * @return
     */
    private String MD5Round() {
        // The token uses only key and never user data, so it is identical for every user and every
        // request made by this class.
        return Utils.md5(Utils.md5(key).toUpperCase() + key);
    }


}
