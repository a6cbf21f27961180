/*
 * Builds one form POST to the conventionCar endpoint from a user, a car and an optional type, and
 * hands it to OkHttpUtil.enqueue. The constructor stores its arguments and builds the Request at
 * once, so all values are read then. Later changes to the UserData or CarInfo objects never reach
 * the prepared request.
 */
package com.sysalix.xyc.http;

import android.text.TextUtils;

import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.util.Utils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpAppointment {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycCar/conventionCar?";
    private CarInfo info;
    private UserData user;
    private String type;

    public HttpAppointment(UserData user, CarInfo info, String type) {
        this.info = info;
        this.user = user;
        this.type = type;
        // Must stay after the three assignments, because getParams reads user, info and type while
        // building the body.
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

                .add("CarNumber", info.getCarNumber())
                .add("token", getToken());

        // TextUtils.isEmpty is true for null and "", so in either case the type field is left out
        // of the form.
        if (!TextUtils.isEmpty(type)) {
            builder.add("type", type);
        }
        return builder.build();
    }

    /**
     * md5(大写md5(uid)+CarNumber)
     *
     * @return
     */
    private String getToken() {
        // With uid "42" and CarNumber "A1", this hashes md5("42"), uppercases it, appends "A1" and
        // hashes that string again.
        return Utils.md5(Utils.md5(user.getUid()).toUpperCase() + info.getCarNumber());
    }


}
