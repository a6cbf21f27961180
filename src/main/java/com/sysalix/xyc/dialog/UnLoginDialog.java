/*
 * Blocks the host activity until the user accepts logging in. The dialog cannot be cancelled by
 * back or an outside touch, and its button opens LoginActivity and ends the host.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.activity.LoginActivity;

/**
 * 未登录
 */
public class UnLoginDialog extends Dialog {
    private BaseActivity context;

    public UnLoginDialog(BaseActivity context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_unlogin);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
        setClickListener();
    }

    private void setClickListener() {
        findViewById(R.id.dialog_unlogin_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LoginActivity.class));
                cancel();
                context.finish();
            }
        });
    }

    @Override
    public void cancel() {
        // Every cancel, including the button's, finishes the host activity, so the button's own
        // finish() call runs a second time.
        super.cancel();
        context.finish();
    }
}
