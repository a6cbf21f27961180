/*
 * Logs a user in with a phone number and an SMS verification code. Text watchers cap the number at
 * 11 characters and the code at 6, and both are checked again before any request. Asking for a
 * code sends HttpVerifyCode and, on a positive reply, starts a Timer that counts the send button
 * down once per second through a main-thread handler. Logging in sends HttpLogin; a successful
 * reply is turned into UserData with Gson, saved, and passed to HomeActivity before this screen
 * finishes, while a failure code is shown through ToastUtil. View changes from network replies go
 * through runOnUiThread or the handler.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpLogin;
import com.sysalix.xyc.http.HttpVerifyCode;
import com.sysalix.xyc.util.ObjectSaveUtil;
import com.sysalix.xyc.util.SharePrefrenceUtil;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.view.TitleBarView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private TitleBarView loginTitle;
    private EditText user_name, user_pwd;
    private ImageView login_img_phone,login_img_verify;
    private Button btn_verify;
    /**
     * Seconds left in the countdown; the timer thread decrements it and resets it to 60 when the
     * countdown ends.
     */
    private int time = 60;
    /**
     * Sent as the first argument of every HttpVerifyCode request made here.
     */
    private static  String LOGIN_TYPE = "2";
    private static final int TIME_CHANGE = 1;
    private static final int TIME_OVER = 2;
    /**
     * Created with the activity, so ticks posted from the Timer thread are applied to btn_verify
     * on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_CHANGE:
                    // arg1 carries the value of time before the decrement, so the first tick shows
                    // "60s".
                    btn_verify.setText(msg.arg1 + "s");
                    break;
                case TIME_OVER:
                    btn_verify.setText("获取验证码");
                    btn_verify.setEnabled(true);
                    // The countdown stops itself here; the button is usable again, and a later
                    // startTime creates a fresh Timer.
                    timer.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        setContent(contentView);
        initView();
    }

    private void initView() {
        // The shared title bar is hidden in favour of this layout's own TitleBarView, whose right
        // text opens registration.
        titleBar.setVisibility(View.GONE);
        loginTitle = (TitleBarView) findViewById(R.id.login_user_title);
        loginTitle.setTitle(R.string.title_login);
        loginTitle.setClickListener(this);
        loginTitle.setRightText(R.string.title_register);
        loginTitle.setRightTextVis(View.VISIBLE);
        loginTitle.setBacVis(View.VISIBLE);
        user_name = (EditText) findViewById(R.id.login_edt_name);
        user_pwd = (EditText) findViewById(R.id.login_edt_pin);
        login_img_phone = (ImageView) findViewById(R.id.login_img_phone);
        login_img_verify = (ImageView) findViewById(R.id.login_img_verify);
        btn_verify = (Button) findViewById(R.id.login_btn_send);
        // Attaches the icon swaps on focus and the length caps.
        setFoceChangerListener();
    }

    private void setFoceChangerListener() {
        user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    login_img_phone.setImageResource(R.mipmap.login_phone_selector);
                }else{
                    login_img_phone.setImageResource(R.mipmap.login_phone_gray);
                }
            }
        });
        user_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    login_img_verify.setImageResource(R.mipmap.login_verify_selector);
                }else{
                    login_img_verify.setImageResource(R.mipmap.login_verify_gray);
                }
            }
        });
        //edittext监听器
        user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field skips the cap check.
                if (!TextUtils.isEmpty(user_name.getText().toString())) {
                    edtLength(user_name, 11);
                }
            }
        });
        user_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(user_pwd.getText().toString())) {
                    edtLength(user_pwd, 6);
                }
            }
        });
    }

    /**
     * 获取正确的输入字符
     *
     * @param edt
     */
    public void edtLength(EditText edt, int length) {
        // Truncates to the first length characters and puts the cursor at the end; pasting
        // "123456789012" into the phone field leaves "12345678901". setText fires afterTextChanged
        // again, but the text is then exactly length long, so no further change follows.
        if (edt.getText().length() > length) {
            String strName = edt.getText().toString().substring(0, length);
            edt.setText(strName);
            edt.setSelection(edt.getText().length());
        }
    }

    private boolean isVerifyPhone() {
        boolean isValid = true;
        // Only the length is checked: exactly 11 characters.
        if (TextUtils.isEmpty(user_name.getText().toString()) || user_name.getText().toString().length() != 11) {
            isValid = false;
            ToastUtil.toast(this, R.string.input_rightnum_hint);
        }
        return isValid;
    }

    private boolean isVerifyCode() {
        boolean isValid = true;
        // A code of 4 to 6 characters passes; "12345" is accepted and "123" shows the hint.
        if (TextUtils.isEmpty(user_pwd.getText().toString())
                || user_pwd.getText().toString().length() < 4 || user_pwd.getText().toString().length() > 6) {
            isValid = false;
            ToastUtil.toast(this, R.string.input_rightcode_hint);
        }
        return isValid;
    }

    private void login() {
        // The && stops after a failed phone check, so at most one hint toast appears.
        if (isVerifyPhone() && isVerifyCode()) {
            String userName = user_name.getText().toString();
            String verifyCode = user_pwd.getText().toString();
            new HttpLogin(userName, verifyCode).request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    netFailed(LoginActivity.this);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        String result = response.body().string();
                        // Runs in the network callback, so UI work from here goes through
                        // runOnUiThread.
                        pareseData(result);
                    }
                }
            });
        }
    }

    public void pareseData(String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                pareseData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON is treated like a network failure.
                netFailed(LoginActivity.this);
            }
        }
    }

    private void pareseData(JSONObject jsonObject) throws JSONException {
        // Without a "status" field nothing happens and no message is shown.
        if (!jsonObject.isNull("status")) {
            if (jsonObject.getBoolean("status")) {
                // A true status without "UserData" also ends silently.
                if (!jsonObject.isNull("UserData")) {
                    String data = jsonObject.getString("UserData");
                    Gson gson = new Gson();
                    UserData user = gson.fromJson(data, UserData.class);
                    // toNext still runs when Gson yields null; only the save is skipped.
                    if (user != null) {
                        SharePrefrenceUtil.saveUser(this, user, "USER");//保存user信息
                    }
                    toNext(user);
                }
            } else {
                if (!jsonObject.isNull("code")) {
                    String code = jsonObject.getString("code");
                    failed(code);
                }
            }
        }
    }

    private void failed(String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread so ToastUtil can show a message for the server's code.
                ToastUtil.isRegisterSuccess(LoginActivity.this, code);
            }
        });
    }

    private void toNext(UserData data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores true under "EXIT" before the home screen opens.
                ObjectSaveUtil.saveObject(LoginActivity.this, true, "EXIT");
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                Bundle bundle = new Bundle();
                // The user object travels to HomeActivity as the "USER" extra, and finish then
                // removes the login screen from the back stack.
                bundle.putSerializable("USER",data);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    private void cleanUser(){
        user_name.setText("");
        user_pwd.setText("");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Clears both the phone field and the code field.
            case R.id.login_img_phonedelete://清空文本内容
                cleanUser();
                break;
            case R.id.login_btn_send://获取验证码
                getVerify();
                break;
            case R.id.login_btn_login:
                login();
                break;
            case R.id.title_text_righttext:
                // Registration opens on top, and this screen stays in the back stack.
                startActivity(new Intent(this,RegisterAcitivty.class));
                break;
        }
    }

    private void getVerify() {
        // A code is requested only for an 11-character number.
        if (isVerifyPhone()) {
            verifyRequest();
        }
    }

    /**
     * The current countdown timer: startTime replaces it, and it is cancelled on TIME_OVER and in
     * onDestroy.
     */
    private Timer timer;

    private synchronized void startTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Disabling the button blocks new code requests until TIME_OVER enables it again.
                btn_verify.setEnabled(false);
            }
        });
        // Synchronized, so two replies on two OkHttp threads still leave one running timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after one second and then one per second: 60 ticks show 60s down to
        // 1s. The 61st tick, about 61 seconds in, sends TIME_OVER and resets time to 60.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (time > 0) {
                    handler.obtainMessage(TIME_CHANGE, time, 0).sendToTarget();
                    time--;
                } else {
                    handler.sendEmptyMessage(TIME_OVER);
                    time = 60;
                }
            }
        }, 1000, 1000);
    }

    private void verifyRequest() {
        String phone = user_name.getText().toString();
        new HttpVerifyCode(LOGIN_TYPE,phone).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(LoginActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A JSON error, including a missing "status" thrown by getBoolean in pareseVerify,
                // is printed and ends the request without feedback.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    pareseVerify(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void pareseVerify(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getBoolean("status")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toast(LoginActivity.this,"验证码已发送请注意查收");
                }
            });
            // The countdown starts only after the server reports that the code was sent.
            startTime();
        }else{
            if (!jsonObject.isNull("code")) {
                String code = jsonObject.getString("code");
                failed(code);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks once the screen is gone.
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }
}
