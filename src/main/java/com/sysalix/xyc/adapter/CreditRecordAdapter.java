/*
 * Binds a list of Credit records to rows of the item_score layout for an AdapterView, one row per
 * record. getView reuses a recycled row when one is passed in, reading its ViewHolder back from
 * the view's tag, and otherwise inflates a new row and stores a fresh holder in that tag, so each
 * row looks up its four TextViews only once. The list passed to the constructor is kept by
 * reference, not copied, and must not be null because getCount reads its size.
 */
package com.sysalix.xyc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.entity.Credit;
import com.sysalix.xyc.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CreditRecordAdapter extends BaseAdapter {
    private Context context;
    private List<Credit> credits = new ArrayList<>();
    public CreditRecordAdapter(Context context, List<Credit> credits) {
        this.context=context;
        this.credits=credits;
    }

    @Override
    public int getCount() {
        return credits.size();
    }

    @Override
    public Object getItem(int i) {
        return credits.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so an id follows the position and not the
        // record if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_score,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Credit credit = credits.get(i);
        holder.setTextName(credit.getCreditname());
        holder.setTextTime(credit.getAddtime());
        holder.setTextScore(credit.getCreditscore());
        // Type "2" shows the deduction label and any other non-empty type, for example "1", the
        // addition label; an empty or null type makes no call on the explain view here.
        if(!TextUtils.isEmpty(credit.getType())){
            if(credit.getType().equals("2")){
                holder.setTextExplain("信用扣分");
            }else{
                holder.setTextExplain("信用加分");
            }
        }

        return view;

    }

    private class ViewHolder {
        private TextView textExplain;//描述信息
        private TextView textTime;//时间
        private TextView textScore;//分数
        private TextView textName;

        public ViewHolder(View view) {
            initView(view);
        }

        private void initView(View view) {
            textExplain = (TextView) view.findViewById(R.id.item_score_explain);
            textTime = (TextView) view.findViewById(R.id.item_score_time);
            textScore = (TextView) view.findViewById(R.id.item_score_score);
            textName = (TextView) view.findViewById(R.id.item_score_name);
        }

        public void setTextName(String name) {
            textName.setText(name);
        }

        public void setTextTime(String time) {
            // An empty or null time clears the text so a recycled row shows nothing instead of an
            // earlier row's time; any other value is formatted by DateUtil.timedate.
            if(!TextUtils.isEmpty(time)){
                textTime.setText(DateUtil.timedate(time));
            }else{
                textTime.setText("");
            }
        }

        public void setTextExplain(String explain) {
            textExplain.setText(explain);
        }

        public void setTextScore(String score) {
            textScore.setText(score);
        }
    }
}
