/*
 * Shows a list of CertificationReson entries in rows of the msg_item layout, one row per entry,
 * giving each its log text, a formatted time and a certification result label. getView recycles
 * rows through a ViewHolder kept in the view's tag, so the three TextViews are looked up once per
 * inflated row, and every bind goes through the holder's setters.
 */
package com.sysalix.xyc.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.entity.CertificationReson;
import com.sysalix.xyc.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
    private BaseActivity context;
    private List<CertificationReson> resons = new ArrayList<>();
    /**
     * This constructor takes the list first and the activity second;
     * the list is kept by reference and must not be null.
     */
    public MsgAdapter(List<CertificationReson> resons, BaseActivity context) {
        this.resons=resons;
        this.context=context;
    }

    @Override
    public int getCount() {
        return resons.size();
    }

    @Override
    public Object getItem(int i) {
        return resons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // The activity serves as the Context for LayoutInflater, and a null parent means the
            // layout params of the XML root are not applied to the row.
            view = LayoutInflater.from(context).inflate(R.layout.msg_item,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CertificationReson reson = resons.get(i);
        holder.setTextContent(reson.getLog());
        holder.setTextTime(reson.getTime());
        // The raw status string is handed over as is; setTextExplain turns it into a label.
        holder.setTextExplain(reson.getStatus());

        return view;

    }

    private class ViewHolder {
        private TextView textExplain;//描述信息
        private TextView textTime;//时间
        private TextView textContent;

        public ViewHolder(View view) {
            initView(view);
        }

        private void initView(View view) {
            textExplain = (TextView) view.findViewById(R.id.msg_item_reson);
            textTime = (TextView) view.findViewById(R.id.msg_item_time);
            textContent = (TextView) view.findViewById(R.id.msg_item_content);
        }

        public void setTextContent(String content) {
            textContent.setText(content);
        }

        public void setTextTime(String time) {
            // An empty or null time clears the text so a recycled row does not keep the previous
            // entry's time; otherwise DateUtil.timedate formats it.
            if(!TextUtils.isEmpty(time)){
                textTime.setText(DateUtil.timedate(time));
            }else{
                textTime.setText("");
            }
        }

        public void setTextExplain(String explain) {
            // Status "2" maps to the success label and any other non-empty status, for example
            // "1", to the failure label; an empty or null status leaves the label as the row last
            // showed it.
            if(!TextUtils.isEmpty(explain)){
                if(explain.equals("2")){
                    textExplain.setText("认证成功");
                }else{
                    textExplain.setText("认证失败");
                }

            }
        }


    }
}
