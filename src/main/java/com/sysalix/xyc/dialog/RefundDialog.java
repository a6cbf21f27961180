/*
 * Asks the user to confirm a refund and, on confirmation, sends a refund request for the logged-in
 * user's uid. The host must be a BaseActivity because the request shows and hides that activity's
 * progress bar and posts results through runOnUiThread. The dialog closes right after the request
 * starts, so the response handling uses only the activity and never the dialog's views.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.helper.FastLoginHelper;
import com.sysalix.xyc.http.HttpRefund;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款
 */
public class RefundDialog extends Dialog implements View.OnClickListener {
    private BaseActivity context;

    public RefundDialog(@NonNull BaseActivity context, @StyleRes int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_refunnd);
        this.context = context;
        setListener();
    }

    /***
     * 设置点击事件
     */
    private void setListener() {
        findViewById(R.id.dialog_refund_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_refund_sure).setOnClickListener(this);
    }

    /**
     * 点击事件的具体处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_refund_cancel:
                cancel();
                break;
            // refund() only starts the request, and cancel() follows at once, before any response
            // arrives.
            case R.id.dialog_refund_sure:
                refund();
                cancel();
                break;
        }
    }

    /**
     * 退款
     */
    private void refund() {
        // A blank uid stops the refund with a toast and sends no request, and the dialog still
        // closes afterwards.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            ToastUtil.toast(context, "用户信息有误");
            return;
        }
        context.showBar(context);
        // The progress bar shown above is hidden in both callbacks, but a network failure shows no
        // message.
        new HttpRefund(MyApplication.getInstance().getUserData().getUid(), null).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.dismissBar(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                context.dismissBar(context);
                String data = response.body().string();
                // A body that is not JSON, or that lacks a boolean status, raises JSONException,
                // which is only logged, so the user sees nothing.
                try {
                    JSONObject json = new JSONObject(data);
                    pareseRefund(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void pareseRefund(JSONObject json) throws JSONException {
        boolean status = json.getBoolean("status");
        // On success the toast and the FastLoginHelper construction are posted with runOnUiThread
        // so they run on the main thread whichever thread delivers the response.
        if (status) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toast(context, "退款请求提交成功");
                    new FastLoginHelper(context);
                }
            });
        } else {
            // A false status without a code is ignored silently.
            if (!json.isNull("code")) {
                String code = json.getString("code");
                failed(code);
            }
        }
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
