/*
 * Posts the user's uid and the car's number as a form to the unConventionCar endpoint. Both values
 * are read once, in the constructor, so later changes to user or info are never sent. request()
 * only enqueues the prebuilt request through OkHttpUtil with the caller's callback.
 */
package com.sysalix.xyc.http;

import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.UserData;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpUnAppointment {

    private CarInfo              info;
    private UserData             user;

    private Request              request;
    private String               url = HttpUtil.NEW_TEST_URL + "/XycCar/unConventionCar?";

    public HttpUnAppointment(UserData user, CarInfo info) {
        this.info = info;
        this.user = user;
        builderRequest();
    }

    private void builderRequest() {
        // The url keeps its trailing '?' even though the parameters travel in the POST body, not
        // the query string.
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
        builder.add("uid", user.getUid()).add("CarNumber", info.getCarNumber());
        return builder.build();
    }
}
