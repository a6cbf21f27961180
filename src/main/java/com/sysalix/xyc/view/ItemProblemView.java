/*
 * A two-line list row that inflates its layout into itself and offers setters for a title and a
 * content text. Each constructor chains to the three-argument one, so inflation and view lookup
 * happen once however the view is created.
 */
package com.sysalix.xyc.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.xyc.R;

public class ItemProblemView extends LinearLayout {
    private TextView tv_title;
    private TextView tv_content;

    public ItemProblemView(Context context) {
        this(context,null);
    }

    public ItemProblemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ItemProblemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this view, and the
        // returned view is this view itself.
        View view = inflater.inflate(R.layout.item_problem, this, true);
        initView(view);
    }

    private void initView(View view){
        tv_title = (TextView) view.findViewById(R.id.item_problem_title);
        tv_content = (TextView) view.findViewById(R.id.item_problem_content);

    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    public void setContent(String content){
        tv_content.setText(content);
    }
}
