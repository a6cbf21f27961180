/*
 * Posts a user's uid, speed_time, longitude and latitude, together with a car number and a derived
 * token, as a form to Setting?i=123. The request is then queued through OkHttpUtil. Unlike
 * HttpLocked, this class receives the car number as a plain string rather than from a CarInfo.
 */
package com.sysalix.xyc.http;

import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.util.Utils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpDriveOver {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/Setting?i=123";
    private UserData user;
    private String CarNumber;

    public HttpDriveOver(UserData user, String CarNumber) {
        this.user = user;
        this.CarNumber = CarNumber;
        // Must come after both assignments, because MD5Round reads user and CarNumber.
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

        builder.add("uid", user.getUid()).add("speed_time", user.getSpeed_time())
                .add("lng", user.getLng()).add("lat", user.getLat())
                .add("CarNumber", CarNumber)
                .add("token", MD5Round());

        return builder.build();
    }

    /**
     * md5(大写MD5(uid)+CarNumber)
     *
     * @return
     */
    private String MD5Round() {
        // The token follows the same scheme as HttpLocked: for uid "7" and CarNumber "B2",
        // md5("7") is uppercased, "B2" is appended, and the result is hashed.
        return Utils.md5(Utils.md5(user.getUid()).toUpperCase() + CarNumber);
    }


}
