/*
 * Shows the signed-in user's recharge records in a list. onCreate sends one request by uid. The
 * response is parsed for status and data, rechargeDetails is replaced with the Gson-decoded list,
 * and SHOW_DATAS is posted. The handler then builds a RechargeDetailAdapter on the main thread. A
 * false status shows its code as a toast; with no uid only the login toast appears and the list
 * stays empty.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.adapter.RechargeDetailAdapter;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.RechargeDetail;
import com.sysalix.xyc.http.HttpWalletDetail;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetailActivity extends BaseActivity{
    private static final int SHOW_DATAS = 1;
    //listView
    private ListView listView;
    private RechargeDetailAdapter adapter;
    private List<RechargeDetail> rechargeDetails = new ArrayList<>();


    /**
     * Builds a fresh adapter from the current list instead of notifying an old one, because
     * parsing replaces the list object rather than filling it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SHOW_DATAS:
                    adapter = new RechargeDetailAdapter(WalletDetailActivity.this,rechargeDetails);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //生命周期初始化 Activty时期
        View contentView = LayoutInflater.from(this).inflate(R.layout.list, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        setContent(contentView);
        initView();
        setData();
    }

    private void initView(){
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.wallet_detail);
        titleBar.setBacVis(View.VISIBLE);
        titleBar.setRightText(getString(R.string.reback_specification));
        listView = (ListView)findViewById(R.id.list_view);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_text_righttext:
                Intent intent = new Intent(this, GuideAcitivty.class);
                intent.putExtra("TYPE", 4);
                startActivity(intent);
                break;
        }
    }


    /**
     * With no uid no request is made; a network failure is ignored and the list stays empty.
     */
    private void setData() {
        if(TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(this, "请先登录");
        }else {
            new HttpWalletDetail(MyApplication.getInstance().getUserData().getUid()).Request(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject s = new JSONObject(result);
                        pareseWalletDetail(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * status is read with getBoolean, so a reply without it throws a JSONException, which the
     * response callback catches and logs. The data field is JSON array text decoded into
     * ArrayList<RechargeDetail>; "[]" yields an empty list and an empty ListView. A false status
     * with a code is shown through failed.
     */
    private void pareseWalletDetail(JSONObject s) throws JSONException {
        boolean status = s.getBoolean("status");
        if(status){
            if(!s.isNull("data")){
                String data = s.getString("data");
                Gson gson=new Gson();
                Type founderListType = new TypeToken<ArrayList<RechargeDetail>>(){}.getType();
                rechargeDetails = gson.fromJson(data, founderListType);
                handler.sendEmptyMessage(SHOW_DATAS);
            }

        }else {
            if(!s.isNull("code")){
                String code = s.getString("code");
                failed(code);

            }
        }
    }


    /**
     * Called from the response callback, so it shows the toast through runOnUiThread.
     */
    private void failed(final String code){
        WalletDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(WalletDetailActivity.this,code);
            }
        });
    }
}
