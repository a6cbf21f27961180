/*
 * Refreshes the saved user from the server as soon as it is constructed: it reads the user stored
 * under "USER", sends a fast-login request when that user has a uid, and on a successful reply
 * parses the new UserData, stores it, carries over the app's current location and installs it in
 * MyApplication. The optional callback fires only on that full success path, so callers get no
 * signal on failure, a missing user or an empty uid.
 */
package com.sysalix.xyc.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpFastLogin;
import com.sysalix.xyc.util.ObjectSaveUtil;
import com.sysalix.xyc.util.SharePrefrenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的用户有uid时直接快速登录，并更新用户信息
 */
public class FastLoginHelper {
    private Context context;
    private FastLoginCallback callback;

    /**
     * Construction starts the request at once; there is no separate start method.
     */
    public FastLoginHelper(Context context) {
        this.context = context;
        fastLogin();
    }

    public FastLoginHelper(Context context, FastLoginCallback callback) {
        this.context = context;
        this.callback = callback;
        fastLogin();
    }

    private void fastLogin() {
        UserData user = (UserData) ObjectSaveUtil.readObject(context, "USER");
        if (user != null) {
            if (!TextUtils.isEmpty(user.getUid())) {
                new HttpFastLogin(user).request(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body; an IOException here leaves onResponse
                        // rather than being caught below.
                        String body = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // A JSONException, such as from a missing status key, is only printed,
                            // so the callback is not called.
                            paraseData(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void paraseData(JSONObject json) throws JSONException {
        if (json.getBoolean("status")) {
            if (!json.isNull("UserData")) {
                String data = json.getString("UserData");
                Gson gson = new Gson();
                UserData user = gson.fromJson(data, UserData.class);
                if (user != null) {
                    // The user is saved before lng and lat are copied, so the stored copy keeps
                    // the server's location values while the in-memory one gets the app's.
                    SharePrefrenceUtil.saveUser(context, user, "USER");//存入本地
                    //直接使用的这个user,不用重新从本地读取
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getLng())) {
                        user.setLng(MyApplication.getInstance().getUserData().getLng());
                    }
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getLat())) {
                        user.setLat(MyApplication.getInstance().getUserData().getLat());
                    }
                    MyApplication.getInstance().setUser(user);
                    if (callback != null) {
                        callback.fastLoginOk();
                    }
                }
            }
        }
    }

    public interface FastLoginCallback {
        void fastLoginOk();
    }
}
