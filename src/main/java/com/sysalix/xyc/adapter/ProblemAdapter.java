/*
 * Turns a list of title and content entries into rows. Each row is an ItemProblemView, built once
 * or reused when the list passes one back, then refilled with that entry's title and content.
 */
package com.sysalix.xyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sysalix.xyc.entity.OpenClock;
import com.sysalix.xyc.view.ItemProblemView;

import java.util.List;

/**
 * 问题列表，每行一个ItemProblemView（标题和内容）
 */
public class ProblemAdapter extends BaseAdapter {
    private Context context;
    private List<OpenClock> problems;

    public ProblemAdapter(Context context, List<OpenClock> problems) {
        this.context = context;
        this.problems = problems;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is cast without a check, so this adapter must only be given views it
        // created itself.
        ItemProblemView item = view == null ? new ItemProblemView(context) : (ItemProblemView) view;
        OpenClock problem = problems.get(i);
        item.setTitle(problem.getTitle());
        item.setContent(problem.getContent());
        return item;
    }
}
