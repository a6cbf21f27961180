/*
 * Offers a menu of help options for a user who hit a problem, and each option opens its own screen
 * only after checking that a user is logged in. The constructor inflates dialog_problem without a
 * title bar, looks up the five option views and registers the dialog as their one shared click
 * listener, so onClick dispatches on the view id. Every option closes the dialog after acting.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.FeedbackActivity;
import com.sysalix.xyc.activity.LoginActivity;
import com.sysalix.xyc.activity.ProblemFaultActivity;
import com.sysalix.xyc.activity.ProblemLockActivity;
import com.sysalix.xyc.activity.RebackLocationActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.util.ToastUtil;

/**
 * 点击遇到问题弹出对话框
 */
public class ProblemDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView problem_lock, problem_fault, problem_reback, problem_feedback, problem_service;

    public ProblemDialog(@NonNull Context context, int style) {
        super(context, style);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_problem);
        this.context = context;
        initView();
        setClick();
    }

    /**
     * 初始化View
     */
    private void initView() {
        problem_lock = (TextView) findViewById(R.id.dialog_problem_cantopenlock);
        problem_fault = (TextView) findViewById(R.id.dialog_problem_faultcar);
        problem_reback = (TextView) findViewById(R.id.dialog_problem_rebacklocation);
        problem_feedback = (TextView) findViewById(R.id.dialog_problem_feedback);
        problem_service = (TextView) findViewById(R.id.dialog_problem_callservice);
    }

    /**
     * 设置点击事件
     */
    private void setClick() {
        problem_lock.setOnClickListener(this);
        problem_fault.setOnClickListener(this);
        problem_reback.setOnClickListener(this);
        problem_feedback.setOnClickListener(this);
        problem_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The login check runs before the switch, so any option, including the service one, sends
        // a user with an empty or null uid to LoginActivity instead. The check assumes
        // getUserData() itself is non-null.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            ToastUtil.toast(context, "请先登录");
            context.startActivity(new Intent(context, LoginActivity.class));
            cancel();
            return;
        }
        switch (v.getId()) {
            case R.id.dialog_problem_cantopenlock:
                // Each case starts its screen from the dialog's context and then cancels, so the
                // dialog is no longer showing when the user comes back.
                context.startActivity(new Intent(context, ProblemLockActivity.class));
                cancel();
                break;
            case R.id.dialog_problem_faultcar:
                context.startActivity(new Intent(context, ProblemFaultActivity.class));
                cancel();
                break;
            case R.id.dialog_problem_rebacklocation:
                context.startActivity(new Intent(context, RebackLocationActivity.class));
                cancel();
                break;
            case R.id.dialog_problem_feedback:
                context.startActivity(new Intent(context, FeedbackActivity.class));
                cancel();
                break;
            // This option only closes the dialog and, unlike the others, starts no activity.
            case R.id.dialog_problem_callservice:
                cancel();
                break;
        }

    }
}
