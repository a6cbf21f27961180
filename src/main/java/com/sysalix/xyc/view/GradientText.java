/*
 * Draws its text with a left-to-right gradient from amber to dark orange that always spans the
 * view's current width.
 */
package com.sysalix.xyc.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字用横向渐变色绘制的TextView（信用总分）
 */
public class GradientText extends TextView {
    private static final int START_COLOR = 0xFFFFD54F;
    private static final int END_COLOR = 0xFFFF8F00;

    /**
     * Only the XML-inflation constructor is provided, so the view is meant to be created from
     * layouts.
     */
    public GradientText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader is rebuilt on every size change so the gradient matches the new width; CLAMP
        // repeats the end colors outside it.
        getPaint().setShader(new LinearGradient(0, 0, w, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
    }
}
