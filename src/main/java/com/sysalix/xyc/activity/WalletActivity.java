/*
 * A wallet screen that fills the balance and deposit texts from the cached UserData and lets a
 * signed-in user open recharge, the refund dialog or the wallet detail list. Balance refreshes go
 * through requesetBalance, whose parsing writes the new value into the cached user and messages
 * the handler. The handler redraws the text and saves the user object on the main thread. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.sysalix.xyc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.RefundDialog;
import com.sysalix.xyc.http.HttpBalance;
import com.sysalix.xyc.util.JsonUtils;
import com.sysalix.xyc.util.ObjectSaveUtil;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows balance and deposit from the cached user. The balance is refreshed from the server on
 * create, after a RESULT_OK from a child screen, and on the "com.sysalix.xyc.WXPAY_OK" broadcast.
 */
public class WalletActivity extends BaseActivity{

    private TextView tv_balance;//余额
    private TextView tv_deposit;//押金
    /**
     * RECHARGE_OK is the request code for RechargeActivity; GET_BALANCE_OK is the handler message
     * id.
     */
    private static final int RECHARGE_OK = 0;
    private static final int GET_BALANCE_OK = 1;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //生命周期初始化 Activty时期
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_wallet, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        setContent(contentView);
        initView();
        initData();
        requesetBalance();
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.sysalix.xyc.WXPAY_OK");
        registerReceiver(receiver,intentFilter);
    }

    private void initView(){
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.my_wallet);
        titleBar.setBacVis(View.VISIBLE);
        titleBar.setRightText(R.string.wallet_detail);
        tv_balance = (TextView)findViewById(R.id.wallet_text_balance);
        findViewById(R.id.wallet_text_depositreback).setOnClickListener(this);
        tv_deposit = (TextView)findViewById(R.id.wallet_text_deposit);
    }


    private void initData() {
        setDeposit(MyApplication.getInstance().getUserData().getDepositnum());
        setBalance();
        if(TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
        }
    }

    /**
     * Shows "--元" when there is no uid; otherwise it shows the cached balance followed by 元, so a
     * balance of 50 shows "50元".
     */
    private void setBalance(){
        if(TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            tv_balance.setText("--元");
        }else {
            tv_balance.setText(MyApplication.getInstance().getUserData().getBlance()+"元");
        }
    }


    /**
     * Recharge and refund both need a uid and toast "请先登录" without one; the title's right text
     * opens the detail list with no check.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.wallet_btn_recharge:
                toRecharge();
                break;
            case R.id.wallet_text_depositreback:
                if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
                    ToastUtil.toast(this, "请先登录");
                } else {
                    showRefundDialog();
                }
                break;
            case R.id.title_text_righttext:
                startActivity(new Intent(this,WalletDetailActivity.class));
                break;
        }
    }

    private void toRecharge(){
        if(TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(this, "请先登录");
        }else {
            startActivityForResult(new Intent(this,RechargeActivity.class),RECHARGE_OK);
        }
    }
    /**
     * Sizes the dialog to 85% of the screen width before showing it; a 1080 px wide screen gives
     * 918 px.
     */
    private void showRefundDialog(){
        RefundDialog dialog = new RefundDialog(this, R.style.photoDialogStyle);
        Window dialogWindow = dialog.getWindow();
        WindowManager wm = getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
        //设置布局的宽度
        lp.width =(int) (d.getWidth() * 0.85);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning RESULT_OK triggers a refresh, and the OK is passed on to this
        // screen's own caller.
        if (resultCode == RESULT_OK) {
            requesetBalance();
            setResult(RESULT_OK);
        }
    }

    /**
     * Sends nothing without a uid. A network failure is ignored, leaving the old balance on
     * screen. The response path only updates data and posts to the handler, rather than touching
     * views.
     */
    private void requesetBalance(){
        if(!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            new HttpBalance(MyApplication.getInstance().getUserData().getUid()).Request(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject s = new JSONObject(result);
                        pareseBalance(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Takes "data" as text and parses it as an int; an empty value changes nothing. For example,
     * "data":"120" sets the balance to 120, and the handler then shows "120元".
     */
    private void pareseBalance(JSONObject s) throws JSONException {
        String blance = JsonUtils.pareseJson(s,"data");
        if(!TextUtils.isEmpty(blance)){
            MyApplication.getInstance().getUserData().setBlance(Integer.parseInt(blance));
            handler.sendEmptyMessage(GET_BALANCE_OK);
        }
    }

    /**
     * Runs on the main thread; after redrawing, it saves the whole cached user under "USER".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_BALANCE_OK:
                    setBalance();
                    ObjectSaveUtil.saveObject(WalletActivity.this,MyApplication.getInstance().getUserData(),"USER");
                    break;
            }
        }
    };

    /**
     * An empty deposit shows "押金：--元"; otherwise a deposit of 300 shows "押金：300元".
     */
    private void setDeposit(String depositnum){
        if(TextUtils.isEmpty(depositnum)){
            tv_deposit.setText("押金：--元");
        }else {
            tv_deposit.setText("押金："+MyApplication.getInstance().getUserData().getDepositnum()+"元");
        }

    }

    private BroadcastReceiver receiver= new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            requesetBalance();
        }
    };

    /**
     * The receiver is set to null after unregistering, and the null check guards any later call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
