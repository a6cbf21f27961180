/*
 * Lists RechargeDetail payments in rows of the same item_score layout the credit list uses, with
 * its views put to other uses: the name view holds the kind of payment, the explain view the
 * payment method, the score view the amount and the time view the date. Rows are recycled through
 * a ViewHolder kept in each view's tag, and each field is set only when its source string is
 * non-empty.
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
import com.sysalix.xyc.entity.RechargeDetail;
import com.sysalix.xyc.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeDetailAdapter extends BaseAdapter {
    private Context context;
    private List<RechargeDetail> details = new ArrayList<RechargeDetail>();
    public RechargeDetailAdapter(Context context, List<RechargeDetail> details) {
        this.context=context;
        this.details=details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_score,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RechargeDetail detail = details.get(i);
        // Type "1" shows the recharge label and any other non-empty type the deposit label.
        if(!TextUtils.isEmpty(detail.getType())){
            if(detail.getType().equals("1")){
                holder.setTextName("充值");
            }else{
                holder.setTextName("押金");
            }
        }
        // Paytype "1" picks the first payment method label and any other non-empty value the
        // second one.
        if(!TextUtils.isEmpty(detail.getPaytype())){
            if(detail.getPaytype().equals("1")){
                holder.setTextExplain("支付宝");
            }else{
                holder.setTextExplain("微信");
            }
        }
        if(!TextUtils.isEmpty(detail.getFigure())){
            // The amount gets the 元 suffix, so a figure of "50" is shown as "50元".
            holder.setTextScore(detail.getFigure()+"元");
        }
        if(!TextUtils.isEmpty(detail.getTime())){
            // The formatted date is written straight to the holder's field rather than through
            // setTextTime, which would set the string unformatted.
            holder.textTime.setText(DateUtil.timedate(detail.getTime()));
        }
        return view;
    }


    private class ViewHolder{
        private TextView textExplain;//支付方式
        private TextView textTime;//时间
        private TextView textScore;//金额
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
            textTime.setText(time);
        }

        public void setTextExplain(String explain) {
            textExplain.setText(explain);
        }

        public void setTextScore(String score) {
            textScore.setText(score);
        }
    }

}
