/*
 * Shows a message that the user must acknowledge, since neither back nor an outside touch can
 * dismiss it. With type 0 the confirm button just closes it. With any other type the button
 * performs a fast login from the user saved under the key USER, stores the returned user, opens
 * HomeActivity with it and finishes the host activity. JSON errors go to the host's netFailed, a
 * network failure only hides the progress bar, and server error codes are shown through
 * ToastUtil.isRegisterSuccess on the main thread.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.activity.HomeActivity;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpFastLogin;
import com.sysalix.xyc.util.ObjectSaveUtil;
import com.sysalix.xyc.util.SharePrefrenceUtil;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示原因的对话框
 */
public class ResonDialog extends Dialog {
    private BaseActivity context;
    //0：点击确定只关闭对话框，其他：点击确定快速登录
    private int type;
    private Button btnSure;

    public ResonDialog(BaseActivity context, @StyleRes int theme, String content, int type) {
        super(context, theme);
        setContentView(R.layout.dialog_reson);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
        this.type = type;
        initView(content, type);
        setClickListener();
    }

    private void initView(String content, int type) {
        // A non-zero type also switches the message colour to black, while type 0 keeps the
        // layout's colour.
        if (type != 0) {
            ((TextView) findViewById(R.id.dialog_reson_content)).setTextColor(context.getResources().getColor(R.color.black));
        }
        ((TextView) findViewById(R.id.dialog_reson_content)).setText(content);
        btnSure = (Button) findViewById(R.id.dialog_reson_sure);
    }

    private void setClickListener() {
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    cancel();
                } else {
                    fastLogin();
                }
            }
        });
    }

    /**
     * 快速登录
     */
    private void fastLogin() {
        // If nothing is saved under USER the click does nothing, and because the dialog is not
        // cancelable it stays open.
        UserData user = (UserData) ObjectSaveUtil.readObject(context, "USER");
        if (user==null) return;
        context.showBar(context);
        new HttpFastLogin(user).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.dismissBar(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                context.dismissBar(context);
                String data = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    paraseData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    context.netFailed(context);
                }
            }
        });
    }

    /**
     * A body with status true and a non-null UserData string is parsed by Gson, saved through
     * SharePrefrenceUtil under USER and passed to toNext. Status true without UserData does
     * nothing, and status false forwards the code if one is present. A missing status throws
     * JSONException, which fastLogin turns into netFailed.
     */
    private void paraseData(JSONObject json) throws JSONException {
        boolean status = json.getBoolean("status");
        if (status) {
            if (!json.isNull("UserData")) {
                String data = json.getString("UserData");
                Gson gson = new Gson();
                final UserData user = gson.fromJson(data, UserData.class);
                // Only a non-null user is saved, while toNext is reached either way and puts
                // whatever user it received into the intent.
                if (user != null) {
                    SharePrefrenceUtil.saveUser(context, user, "USER");
                }
                toNext(user);
            }
        } else {
            if (!json.isNull("code")) {
                String code = json.getString("code");
                failed(code);
            }
        }
    }

    private void toNext(final UserData user) {
        // The intent is built and started on the main thread because the response callback may run
        // on another thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, HomeActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("USER", user);
                intent.putExtras(b);
                context.startActivity(intent);
                // The dialog is closed and the host activity finished, so back from HomeActivity
                // does not return to it.
                dismiss();
                context.finish();
            }
        });
    }

    /**
     * 操作失败
     *
     * @param code
     */
    private void failed(final String code) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(context, code);
            }
        });
    }
}
