/*
 * Shows the registration deposit screen: it fetches the deposit price, lets the user pick WeChat
 * or Alipay, places an order and hands the returned payment payload to the chosen SDK. getPrice
 * leads to paresePrice, which stores goods and shows the price. The pay button leads to recharge,
 * getOrder and HttpOrder, and then pareseResult stores key and posts RESULT_KEY_OK to handler,
 * which calls pay and then aliPay or wxPay. An Alipay result comes back to handler as an
 * SDK_PAY_FLAG message. A WeChat success arrives as the "com.sysalix.xyc.WXPAY_OK" broadcast.
 * Either one opens RegisterFinishActivity. The shared state is rechargeMode, goods and key, and
 * key is written on an OkHttp thread before the message that reads it is posted.
 */
package com.sysalix.xyc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.alipay.PayResult;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.Goods;
import com.sysalix.xyc.entity.Order;
import com.sysalix.xyc.entity.WXOrder;
import com.sysalix.xyc.helper.FastLoginHelper;
import com.sysalix.xyc.http.HttpOrder;
import com.sysalix.xyc.http.HttpRechargePrice;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.util.Utils;
import com.sysalix.xyc.view.ItemView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册押金支付界面
 */
public class RegisterDepositActivity extends BaseActivity {
    /**
     * Message codes for handler: 1 marks an Alipay result, and 0 marks that the order payload in
     * key is ready.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int RESULT_KEY_OK = 0;
    private TextView tv_deposit;

    private ItemView wx_item, zfb_item;
    /**
     * Null until the price response is parsed; recharge refuses to order while it is still null,
     * and getOrder reads its id.
     */
    private Goods goods;
    /**
     * -1 means nothing selected, 0 means WeChat and 1 means Alipay; onClick changes it, and
     * rechargeSelector, getOrder and pay read it.
     */
    private int rechargeMode = -1;

    // 签名的key
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_deposit, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // setContent must run before initView, because initView looks up views inside the inflated
        // layout.
        setContent(view);
        initView();
        // Starts the asynchronous price request; until it succeeds, goods stays null and paying is
        // blocked.
        getPrice();
        registerReceiver();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.title_register);
        titleBar.setBacVis(View.VISIBLE);
        findViewById(R.id.deposti_layout_step).setBackgroundColor(Color.WHITE);
        // Both payment rows start with their check mark hidden, which matches the initial
        // rechargeMode of -1.
        wx_item = (ItemView) findViewById(R.id.deposit_item_weixin);
        wx_item.setLogo(R.mipmap.weixin);
        wx_item.setMarkPadding(Utils.dip2px(this, 15));
        wx_item.setMark(R.mipmap.recharge_selector);
        wx_item.setMarkVis(View.GONE);
        wx_item.setName(R.string.weixin_pay);

        zfb_item = (ItemView) findViewById(R.id.deposit_item_zfb);
        zfb_item.setLogo(R.mipmap.zfb);
        zfb_item.setMarkPadding(Utils.dip2px(this, 15));
        zfb_item.setMark(R.mipmap.recharge_selector);
        zfb_item.setMarkVis(View.GONE);
        zfb_item.setName(R.string.zfb_pay);

        tv_deposit = (TextView) contentView.findViewById(R.id.deposit_text_deposit);

        // In this method, only the deposit explanation text gets a click listener.
        findViewById(R.id.deposit_text_yjexplain).setOnClickListener(this);
    }

    /**
     * Any broadcast matching the filter opens the finish screen and closes this one; the intent's
     * contents are not checked.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(RegisterDepositActivity.this,RegisterFinishActivity.class));
            finish();
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
     * lifetime.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sysalix.xyc.WXPAY_OK");
        registerReceiver(receiver, intentFilter);
    }

    private void setDeposit(String deposit) {
        tv_deposit.setText("￥ "+deposit);
    }

    private void getPrice() {
        // The callbacks run on an OkHttp background thread; a failure is only logged, so goods
        // stays null and recharge later shows its price toast.
        new HttpRechargePrice(HttpRechargePrice.DES_ID, HttpRechargePrice.DES_TYPE).Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "failed error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    String des = response.body().string();
                    paresePrice(des);
                }
            }
        });
    }

    /**
     * 解析并显示押金
     *
     * @param de
     */
    public void paresePrice(String de) {
        // Reads the "data" member into a Goods object and shows shop_price divided by 100, so a
        // shop price of 1990 is displayed as "￥ 19.9"; division by 100 always ends, so BigDecimal
        // never throws here.
        if (de != null) {
            try {
                JSONObject jsonObject = new JSONObject(de);
                if (!jsonObject.isNull("data")) {
                    String goodsStr = jsonObject.getString("data");
                    Gson gson = new Gson();
                    goods = gson.fromJson(goodsStr, Goods.class);
                    // This runs on the network thread, so the TextView update is posted to the UI
                    // thread; goods is assigned before the post.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDeposit(new BigDecimal(goods.getShop_price()).divide(new BigDecimal("100")) + "");
                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, which leaves goods and the price label
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * 支付类型选择器
     */
    private void rechargeSelector() {
        // Shows the check mark only on the selected row; -1, or any other value, hides both marks.
        switch (rechargeMode) {
            case 0:
                wx_item.setMarkVis(View.VISIBLE);
                zfb_item.setMarkVis(View.GONE);
                break;
            case 1:
                zfb_item.setMarkVis(View.VISIBLE);
                wx_item.setMarkVis(View.GONE);
                break;
            default:
                wx_item.setMarkVis(View.GONE);
                zfb_item.setMarkVis(View.GONE);
                break;
        }
    }

    /**
     * 创建订单
     */
    private Order getOrder() {
        // Returns null when the stored uid is empty; with rechargeMode -1 the paytype is left
        // unset, but recharge rejects that mode before sending.
        Order order = null;
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            order = new Order();
            order.setUid(MyApplication.getInstance().getUserData().getUid());
            order.setAttr("");
            order.setGoods_id(goods.getId());
            switch (rechargeMode) {
                case 0:
                    order.setPaytype("wx");
                    break;
                case 1:
                    order.setPaytype("zfb");
                    break;
                default:
                    break;
            }
        }
        return order;
    }

    private void recharge() {
        // The checks run in order: price loaded, user present, then method chosen, and each
        // failure shows its own toast and stops.
        if (goods == null) {
            ToastUtil.toast(this, "获取押金价格失败请稍候重试!");
            return;
        }
        Order order = getOrder();
        if (order == null) {
            ToastUtil.toast(this, "用户信息丢失");
            return;
        }

        if (rechargeMode == -1) {
            ToastUtil.toast(this, "请选择支付方式");
            return;
        }
        // HttpOrder receives a second Order built by getOrder; the first one served only the null
        // check.
        new HttpOrder(getOrder()).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Parsing happens on the OkHttp thread; the empty onFailure means a network error
                // leaves the screen unchanged.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    pareseResult(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解析下单结果
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void pareseResult(JSONObject jsonObject) throws JSONException {
        // If status is true and data is present, the payload is kept in key and handled on the
        // main thread. If status is false and code is present, the code is shown. If status is
        // true but data is null, nothing happens.
        if (jsonObject.getBoolean("status")) {
            if (!jsonObject.isNull("data")) {
                key = jsonObject.getString("data");
                // handler was created with the activity on the main thread, so pay runs there.
                handler.sendEmptyMessage(RESULT_KEY_OK);
            }
        } else {
            if (!jsonObject.isNull("code")) {
                final String code = jsonObject.getString("code");
                failed(code);

            }
        }
    }

    /**
     * ToastUtil.isRegisterSuccess is given the server's code and is called on the UI thread.
     */
    private void failed(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(RegisterDepositActivity.this, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the selected method again clears it, and tapping the other one switches to it:
        // with mode 0, tapping Alipay gives 1, and tapping it again gives -1.
        switch (v.getId()) {
            case R.id.deposit_item_weixin:
                if (rechargeMode == 0) {
                    rechargeMode = -1;
                } else {
                    rechargeMode = 0;
                }
                rechargeSelector();
                break;
            case R.id.deposit_item_zfb:
                if (rechargeMode == 1) {
                    rechargeMode = -1;
                } else {
                    rechargeMode = 1;
                }
                rechargeSelector();
                break;
            case R.id.deposit_text_yjexplain:
                Intent intent = new Intent(this, GuideAcitivty.class);
                intent.putExtra("TYPE", 2);
                startActivity(intent);
                break;
            case R.id.deposit_btn_pay:
                recharge();
                break;
        }
    }

    /**
     * Handles both the order-ready step and the Alipay result on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that aliPay's worker thread got from payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，商户需要依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // A resultStatus of "9000" is treated as success and leads to the finish
                    // screen. Any other status shows a failure toast and constructs a
                    // FastLoginHelper for this activity.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(RegisterDepositActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(RegisterDepositActivity.this,RegisterFinishActivity.class));
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(RegisterDepositActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        new FastLoginHelper(RegisterDepositActivity.this);
                    }
                    break;
                }
            case RESULT_KEY_OK:
                // By this point key holds the server's payment payload.
                pay();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 调用微信或支付宝的API接口
     */
    private void pay() {
        // Only mode 1 goes to Alipay, and every other value goes to WeChat.
        if (rechargeMode == 1) {
            aliPay();
        } else {
            wxPay();
        }

    }

    /**
     * 微信支付
     */
    private void wxPay() {
        // key must be the JSON of a WXOrder. It is checked for null, and then the WeChat app must
        // be installed and supported before the flag is set and the request is sent.
        if (key == null) {
            ToastUtil.toast(this, "订单错误");
            return;
        }
        if (!Utils.isWXAppInstalledAndSupported(RegisterDepositActivity.this)) {
            ToastUtil.toast(this, "微信程序未安装");
            return;
        }
        MyApplication.getInstance().setIsRechargeRegister(true);
        Gson gson = new Gson();
        WXOrder wxOrder = gson.fromJson(key, WXOrder.class);

        PayReq request = new PayReq();
        request.appId = wxOrder.getAppid();
        request.partnerId = wxOrder.getMch_id();
        request.prepayId = wxOrder.getPrepay_id();
        request.packageValue = wxOrder.getPackage_value();
        request.nonceStr = wxOrder.getNonce_str();
        request.timeStamp = wxOrder.getTime_stamp();
        request.sign = wxOrder.getSign();
        // The result is not returned here; a success reaches this screen through the WXPAY_OK
        // broadcast receiver.
        MyApplication.getInstance().getWxApi().sendReq(request);
    }

    /**
     * 支付宝支付
     */
    private void aliPay() {
        // key is passed unchanged to payV2 as the Alipay order string.
        if (key == null) {
            ToastUtil.toast(this, "订单错误");
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RegisterDepositActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why this runs on its own
                // thread; true asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(key, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map is posted back so that handler can update the UI on the main
                // thread.
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing receiver after unregistering keeps a second onDestroy from unregistering it
        // twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }


}
