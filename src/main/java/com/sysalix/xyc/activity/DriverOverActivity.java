/*
 * Shows the charge and ride time of a finished ride passed in the intent under DRIVE_OVER, and
 * links to its track and to fault reporting. If the extra is missing, neither text view is filled.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.entity.DriveOver;
import com.sysalix.xyc.entity.DriverRecord;

/**
 * 正常订单结束
 */
public class DriverOverActivity extends BaseActivity {

    private DriveOver driveOver;
    private TextView tv_pay, tv_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(this).inflate(R.layout.activity_driverover, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        setContent(v);

        initView();
        initData();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle("骑行结束");
        titleBar.setBacVis(View.VISIBLE);
        // Clicks on this text are handled by the title_text_righttext case in onClick, which opens
        // the fault screen.
        titleBar.setRightText("故障");

        tv_pay = (TextView) findViewById(R.id.tv_driveover_pay);
        tv_time = (TextView) findViewById(R.id.tv_driveover_time);
    }

    private void initData() {
        driveOver = (DriveOver) getIntent().getSerializableExtra("DRIVE_OVER");
        if (driveOver != null) {
            // The expend value is shown as given with the yuan suffix; no rounding or formatting
            // is applied.
            tv_pay.setText(driveOver.getExpend() + "元");
            tv_time.setText(getTiem());
        }
    }

    // 用时（秒）换算成分钟，不足一分钟按一分钟计
    private String getTiem() {
        // Kept when the usage time is null or empty, so a missing value still shows one minute.
        String time = "1分钟";
        if (TextUtils.isEmpty(driveOver.getUsetime())) {
        } else {
            // Rounded up, less than a minute counting as one: 0 s, 59 s and 60 s give 1, 125 s
            // gives 3. A non-numeric value throws NumberFormatException.
            int t = Math.max((Integer.parseInt(driveOver.getUsetime()) + 59) / 60, 1);
            time = t + "分钟";
        }

        return time;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first so the back button still finishes this screen before the
        // cases below are checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_driveover_trak:// 轨迹
                // Only the list id is copied into a fresh record, and that record is what the
                // track screen receives under RECORD.
                DriverRecord record = new DriverRecord();
                record.setListid(driveOver.getListid());
                Intent i = new Intent(this, TrackActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("RECORD", record);
                i.putExtras(b);
                startActivity(i);
                break;
            case R.id.title_text_righttext:// 故障
                startActivity(new Intent(this, ProblemFaultActivity.class));
                break;
            default:
                break;
        }
    }

}
