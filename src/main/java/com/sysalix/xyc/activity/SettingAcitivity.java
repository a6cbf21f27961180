/*
 * Builds the settings screen by wiring up its rows in initView, with no state beyond view
 * references. The message toggle calls setAlis on the application when checked and clearAlis when
 * unchecked. The about row opens GuideAcitivty with TYPE 5. The cache row shows fixed text, and
 * the update row shows the installed version name. The exit button hands the activity to
 * MyActivityManager.appExit.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.manager.MyActivityManager;
import com.sysalix.xyc.util.Utils;
import com.sysalix.xyc.view.ItemView;

/**
 * 系统设置界面
 */
public class SettingAcitivity extends BaseActivity {

    /**
     * A plain View, not an ItemView, whose label and toggle are found inside it.
     */
    private View item_msg;
    private ToggleButton tBtnMsg;
    private ToggleButton tBtnAlarm;
    private ItemView item_about;
    private ItemView item_cacle;
    private ItemView item_update;
    private Button btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        initView();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.setting);
        titleBar.setBacVis(View.VISIBLE);

        item_msg = findViewById(R.id.set_item_msg);
        TextView textView = (TextView) item_msg.findViewById(R.id.set_alert_name);
        textView.setText(R.string.msg_hint);
        tBtnMsg = (ToggleButton) item_msg.findViewById(R.id.set_alert_warming);
        // Nothing here sets the toggle's initial checked state; the listener reacts only to
        // changes after setup.
        tBtnMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    MyApplication.getInstance().setAlis();
                }else {
                    MyApplication.getInstance().clearAlis();
                }
            }
        });

        item_about = (ItemView) findViewById(R.id.set_item_about);
        item_about.setName(R.string.aoubt_us);
        item_about.setLineVis(View.GONE);
        item_about.setMark(R.mipmap.arrow_forward_normal);
        item_about.setMarkPadding(Utils.dip2px(this, 16));
        item_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingAcitivity.this,GuideAcitivty.class);
                // The same guide activity is opened with TYPE 2 from the deposit screen, and here
                // it gets 5.
                intent.putExtra("TYPE", 5);
                startActivity(intent);
            }
        });

        // No click listener is attached to the cache row in this method.
        item_cacle = (ItemView) findViewById(R.id.set_item_cache);
        item_cacle.setName(R.string.clean_cacle);
        // A fixed label that is not computed from any cache size.
        item_cacle.setExplain("0.0M");
        item_cacle.setLineVis(View.GONE);

        item_update = (ItemView) findViewById(R.id.set_item_update);
        item_update.setName(R.string.update);
        // Shows the installed version name from Utils, placed on the right by the later
        // setExplainRight call.
        item_update.setExplain(Utils.getVersionName(this));
        item_update.setMark(R.mipmap.arrow_forward_normal);
        item_update.setMarkPadding(Utils.dip2px(this, 16));
        item_update.setExplainRight();
        item_update.setLineVis(View.GONE);

        findViewById(R.id.set_btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exiting is delegated in full to MyActivityManager.appExit, which is given this
                // activity.
                MyActivityManager.appExit(SettingAcitivity.this);
            }
        });
    }
}
