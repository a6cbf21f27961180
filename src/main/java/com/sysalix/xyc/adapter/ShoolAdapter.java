/*
 * Shows each school's name as a plain TextView row. The view is built once and reused on later
 * calls, and only its text changes per position.
 */
package com.sysalix.xyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.entity.School;
import com.sysalix.xyc.util.Utils;

import java.util.List;

/**
 * 院校列表，每行显示院校名称
 */
public class ShoolAdapter extends BaseAdapter {
    private Context context;
    private List<School> schools;

    public ShoolAdapter(Context context, List<School> schools) {
        this.context = context;
        this.schools = schools;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int i) {
        return schools.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) view;
        if (textView == null) {
            textView = new TextView(context);
            // The padding comes from Utils.dip2px with 15. The text size of 15 uses the default
            // scaled-pixel unit of setTextSize(float).
            int padding = Utils.dip2px(context, 15);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(15);
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // If getAcademyname returns null, setText shows an empty row rather than failing.
        textView.setText(schools.get(i).getAcademyname());
        return textView;
    }
}
