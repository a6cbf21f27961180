/*
 * Lists a rider's DriverRecord trips in item_record rows, showing order number, vehicle number,
 * start time, ride length in minutes and cost, each behind a fixed caption. getView recycles rows
 * through a ViewHolder in the view's tag and attaches a new click listener to the track image for
 * the record at that position. formatUseTime turns the stored use time in seconds into whole
 * minutes for both the displayed length and the listener's check, which decides between a toast
 * and starting TrackActivity with the record.
 */
package com.sysalix.xyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.TrackActivity;
import com.sysalix.xyc.entity.DriverRecord;
import com.sysalix.xyc.util.DateUtil;
import com.sysalix.xyc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    private Context context;
    private List<DriverRecord> records = new ArrayList<DriverRecord>();
    public RecordAdapter(Context context, List<DriverRecord> records) {
        this.context=context;
        this.records=records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // As in the other adapters, the position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_record,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the anonymous listener below can capture it; each call captures the
        // record for its own position.
        final DriverRecord record = records.get(i);
        holder.setOrder("订单号："+record.getListid());
        holder.setPlate("车辆编号："+record.getCarNumber());
        holder.setStartTime("租车时间："+DateUtil.timedate(record.getStarttime()));
        // An empty or null use time shows as "0分钟", and "125" seconds shows as 3 minutes because
        // (125+59)/60 = 3.
        holder.setOverTime("骑行时间："+formatUseTime(record.getUsetime())+"分钟");
        holder.setPay("骑行花费："+record.getExpend()+"元");
        // The listener is set again on every call, so a recycled row's image never keeps the
        // listener of the record it showed before.
        holder.setTrackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A use time of 120 seconds or less gives 2 or less, as does an empty or null one,
                // and shows a "no data" toast instead of opening the track. For example, "119"
                // gives 2.
                if(formatUseTime(record.getUsetime())<=2){
                    ToastUtil.toast(context,"没有数据");
                }else{
                    Intent intent = new Intent(context,TrackActivity.class);
                    Bundle b = new Bundle();
                    // The whole record travels in the Intent's extras under the key "RECORD",
                    // which putSerializable accepts because DriverRecord is Serializable.
                    b.putSerializable("RECORD",record);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }

            }
        });
        return view;
    }


    private class ViewHolder{
        private TextView text_order;
        private TextView text_starttime;
        private TextView text_overtime;
        private TextView text_plate;
        private TextView text_pay;
        private ImageView img_strack;

        public ViewHolder(View view) {
            initView(view);
        }

        private void initView(View view) {
            text_order = (TextView) view.findViewById(R.id.record_item_order);
            text_starttime = (TextView) view.findViewById(R.id.record_item_starttime);
            text_overtime = (TextView) view.findViewById(R.id.record_item_overtime);
            text_plate = (TextView) view.findViewById(R.id.record_item_plate);
            text_pay = (TextView) view.findViewById(R.id.record_item_pay);
            img_strack = (ImageView) view.findViewById(R.id.record_item_track);
        }

        public void setOrder(String order) {
            text_order.setText(order);
        }

        public void setStartTime(String startTime) {
            text_starttime.setText(startTime);
        }

        public void setOverTime(String overTime) {
            text_overtime.setText(overTime);
        }

        public void setPlate(String plate) {
            text_plate.setText(plate);
        }

        public void setPay(String pay) {
            text_pay.setText(pay);
        }
        public void setTrackClickListener(View.OnClickListener listener){
            img_strack.setOnClickListener(listener);
        }
    }
    // 秒转分钟，向上取整（不足一分钟按一分钟计）
    private int formatUseTime(String time){
        int formatTime;
        if(!TextUtils.isEmpty(time)){
            // Rounded up, less than a minute counting as one, so "0", "30" and "60" give 1 and
            // "90" gives 2. A non-numeric string throws NumberFormatException in both getView and
            // the track click.
            formatTime=Math.max((Integer.parseInt(time)+59)/60,1);
        }else{
            // An empty or null string gives 0, which the track click treats like a ride of two
            // minutes or less.
            formatTime=0;
        }
        return formatTime;
    }
}
