/*
 * Shows the registration-finished screen, where the back key is swallowed, so the way forward is
 * the title bar's right-hand "finish" text. Tapping it sends the current user data through
 * HttpFastLogin. A successful response becomes the new UserData, which keeps the local longitude
 * and latitude, and is stored in MyApplication and in shared preferences under "USER" before
 * HomeActivity opens. A failure code is shown as a toast, and network or parse errors go to
 * netFailed.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpFastLogin;
import com.sysalix.xyc.util.SharePrefrenceUtil;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册完成界面
 */
public class RegisterFinishActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_reigisterfinish, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        initView();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.title_register);
        titleBar.setRightText(R.string.finish);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from returning to the deposit screen. Other keys
        // return false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This is the right-hand title text that initView sets to the finish string.
            case R.id.title_text_righttext:
                fastLogin();
                break;
        }
    }

    private void fastLogin() {
        // An empty uid shows a toast and sends no request.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(this,"请先登录");
        }else {
            new HttpFastLogin(MyApplication.getInstance().getUserData()).request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    netFailed(RegisterFinishActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        paraseData(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable body is handled the same way as a network failure.
                        netFailed(RegisterFinishActivity.this);
                    }
                }
            });
        }
    }

    private void paraseData(JSONObject jsonObject) throws JSONException {
        // Runs on the OkHttp thread. It acts only when status is true and "UserData" is present,
        // or when status is false and "code" is present; other shapes do nothing.
        if (jsonObject.getBoolean("status")){
            if (!jsonObject.isNull("UserData")){
                String json = jsonObject.getString("UserData");
                Gson gson = new Gson();
                final UserData user = gson.fromJson(json, UserData.class);
                if (user != null) {
                    // The new object keeps the coordinates already held by the current user,
                    // replacing any that were parsed from the response.
                    user.setLng(MyApplication.getInstance().getUserData().getLng());
                    user.setLat(MyApplication.getInstance().getUserData().getLat());
                    MyApplication.getInstance().setUser(user);
                    SharePrefrenceUtil.saveUser(this, user, "USER");
                }
                // Called even if Gson returned null, in which case HomeActivity receives a null
                // "USER" extra.
                toNext(user);
            }
        }else {
            if (!jsonObject.isNull("code")){
                String code = jsonObject.getString("code");
                failed(code);
            }
        }
    }

    /**
     * 启动首页
     */
    private void toNext(final UserData user) {
        // Starting an activity from the network callback needs the UI thread; this screen finishes
        // after launching home.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RegisterFinishActivity.this, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER", user);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    private void failed(final String code){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(RegisterFinishActivity.this,code);
            }
        });
    }
}
