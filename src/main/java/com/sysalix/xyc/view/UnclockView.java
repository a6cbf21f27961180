/*
 * A LinearLayout subclass whose three constructors each pass straight to the matching superclass
 * constructor, inflating no layout and reading no attributes.
 */
package com.sysalix.xyc.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class UnclockView extends LinearLayout {
    private EditText edt_num;
    public UnclockView(Context context) {
        super(context);

    }

    public UnclockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UnclockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
