/*
 * Shows the dialog_progress layout in the given style as a busy indicator that an outside touch
 * cannot close.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.sysalix.xyc.R;

/**
 * 进度条
 */
public class ProgressDialog extends Dialog {
    public ProgressDialog(@NonNull Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
    }
}
