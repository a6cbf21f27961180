/*
 * Supplies one centered TextView per string to a grid and reuses cells the grid hands back.
 * Styling is applied only when a cell is first built. A recycled cell therefore keeps whatever
 * background and text color it has at that moment, and only its text is replaced.
 */
package com.sysalix.xyc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.util.Utils;

import java.util.List;

/**
 * 故障标签表格，每格一个TextView，初始为未选中（灰底）
 */
public class GridAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list by reference, not as a copy. Edits to that list appear
     * once the grid is told its data changed.
     */
    private List<String> problems;
    private Context context;

    public GridAdapter(List<String> problems, Context context) {
        this.problems = problems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return problems.size();
    }

    @Override
    public Object getItem(int i) {
        return problems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an entry's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) view;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            int padding = Utils.dip2px(context, 8);
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_bg));
            textView.setTextColor(context.getResources().getColor(R.color.hint_color));
        }
        textView.setText(problems.get(i));
        return textView;
    }
}
