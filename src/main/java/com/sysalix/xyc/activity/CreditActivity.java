/*
 * Shows the user's credit score from the user data held by the application and opens related
 * credit screens from its buttons. After the base class builds the frame, onCreate inflates this
 * screen into the content area, then sets up the title bar and reads the score; no network call is
 * made here.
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
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.view.GradientText;

/**
 * 我的信用
 *
 */
public class CreditActivity extends BaseActivity {

    private GradientText text_total_score;

    private View item_score;
    private TextView text_name;
    private TextView text_score;
    private TextView text_date;
    private TextView text_explain;

    private TextView text_more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(this).inflate(R.layout.activity_credit, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        // Attaching the inflated view first is what lets the findViewById calls in initView find
        // its children.
        setContent(v);

        // This private initView is separate from the base class's private one, which already ran
        // inside super.onCreate, so both run in turn.
        initView();
        initData();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.my_credit);
        titleBar.setBacVis(View.VISIBLE);

        text_total_score = (GradientText) findViewById(R.id.credit_text_totalscore);

        text_more = (TextView) findViewById(R.id.credit_text_more);
        text_more.setOnClickListener(this);

        initItemView();
    }

    private void initItemView() {

    }

    private void initData() {
        // Read on each creation, so the score reflects whatever user data the application holds at
        // that moment.
        setTotalScore(MyApplication.getInstance().getUserData().getCrediScore());
    }

    private void setTotalScore(String totalScore) {
        // A null or empty score shows "0"; for example "85" is shown unchanged while "" becomes
        // "0".
        if (!TextUtils.isEmpty(totalScore)) {
            text_total_score.setText(totalScore);
        } else {
            text_total_score.setText(0 + "");
        }
    }

    @Override
    public void onClick(View v) {
        // Calling super first keeps the title bar's back button finishing this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.credit_btn_rule:// 信用规则
                Intent intent = new Intent(this, GuideAcitivty.class);
                intent.putExtra("TYPE", 3);
                startActivity(intent);
                break;
            case R.id.credit_btn_negative:// 负分记录
                startActivity(new Intent(this, CreditNegativeActivity.class));
                break;
            case R.id.credit_text_more:// 全部记录
                startActivity(new Intent(this, CreditRecordActivity.class));
                break;
            default:
                break;
        }
    }

}
