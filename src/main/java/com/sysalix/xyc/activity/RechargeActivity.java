/*
 * Lets a logged-in user pick one of four recharge amounts and a payment channel, creates an order
 * on the server, and hands the returned payment data to the Alipay or WeChat SDK. On creation it
 * requests the price list; the response is decoded into goods and the four amount labels are
 * filled on the UI thread. The choices live in cashSelector and rechargeMode, both -1 when nothing
 * is chosen, and each tap toggles one of them before the matching selector method repaints.
 * recharge checks both choices, posts the order, stores the server's data string in key and
 * signals the handler, whose pay step picks the SDK.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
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
import com.sysalix.xyc.http.HttpOrder;
import com.sysalix.xyc.http.HttpRechargePrice;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.util.Utils;
import com.sysalix.xyc.view.ItemView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {
    /**
     * Price catalogue decoded from the price response; it stays null until that response is
     * parsed, and recharge does nothing while it is null.
     */
    private Goods goods;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_recharge, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        initView();
        setListener();
        // getPrice runs after initView so the text views already exist when showPrice later writes
        // into them.
        getPrice();
    }

    private ItemView wx_item,zfb_item;
    private TextView text_ten,text_thirty,text_fifty,text_hun;
    private void initView(){
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.recharge);
        titleBar.setBacVis(View.VISIBLE);
        wx_item = (ItemView) findViewById(R.id.recharge_item_weixin);

        wx_item.setLogo(R.mipmap.weixin);
        wx_item.setMarkPadding(Utils.dip2px(this,15));
        wx_item.setMark(R.mipmap.recharge_selector);
        wx_item.setMarkVis(View.GONE);
        wx_item.setName(R.string.weixin_pay);

        zfb_item = (ItemView) findViewById(R.id.recharge_item_zfb);

        zfb_item.setLogo(R.mipmap.zfb);
        zfb_item.setMarkPadding(Utils.dip2px(this,15));
        zfb_item.setMark(R.mipmap.recharge_selector);
        zfb_item.setMarkVis(View.GONE);
        zfb_item.setName(R.string.zfb_pay);

        text_ten  = (TextView) findViewById(R.id.recharge_text_ten);
        text_thirty  = (TextView) findViewById(R.id.recharge_text_thirty);
        text_fifty  = (TextView) findViewById(R.id.recharge_text_fif);
        text_hun  = (TextView) findViewById(R.id.recharge_text_hur);
        // cashSelector is still -1 here, so setSelector takes its default branch: all four amounts
        // are gray and both payment marks are hidden.
        setSelector();
    }

    public void setListener(){
        text_ten.setOnClickListener(this);
        text_thirty.setOnClickListener(this);
        text_fifty.setOnClickListener(this);
        text_hun.setOnClickListener(this);
        findViewById(R.id.recharge_text_explain).setOnClickListener(this);
    }

    /**
     * Repaints the four amount labels so only the one at index cashSelector (0 to 3) gets the
     * green background and white text, and the rest get gray with black text.
     */
    private void setSelector(){
        switch (cashSelector){
            case 0:
                text_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bg));
                text_thirty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_fifty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_hun.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));

                text_ten.setTextColor(getResources().getColor(R.color.white));
                text_thirty.setTextColor(getResources().getColor(R.color.black));
                text_fifty.setTextColor(getResources().getColor(R.color.black));
                text_hun.setTextColor(getResources().getColor(R.color.black));
            break;
            case 1:
                text_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_thirty.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bg));
                text_fifty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_hun.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));

                text_ten.setTextColor(getResources().getColor(R.color.black));
                text_thirty.setTextColor(getResources().getColor(R.color.white));
                text_fifty.setTextColor(getResources().getColor(R.color.black));
                text_hun.setTextColor(getResources().getColor(R.color.black));
            break;
            case 2:

                text_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_thirty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_fifty.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bg));
                text_hun.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));

                text_ten.setTextColor(getResources().getColor(R.color.black));
                text_thirty.setTextColor(getResources().getColor(R.color.black));
                text_fifty.setTextColor(getResources().getColor(R.color.white));
                text_hun.setTextColor(getResources().getColor(R.color.black));
            break;
            case 3:
                text_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_thirty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_fifty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_hun.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bg));

                text_ten.setTextColor(getResources().getColor(R.color.black));
                text_thirty.setTextColor(getResources().getColor(R.color.black));
                text_fifty.setTextColor(getResources().getColor(R.color.black));
                text_hun.setTextColor(getResources().getColor(R.color.white));
            break;
            // Reached when no amount is selected; besides graying every label it also clears the
            // payment choice. For example, with cashSelector 2 a second tap on the fifty label
            // sets it to -1, lands here, and resets rechargeMode from 0 to -1.
            default:
                text_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_thirty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_fifty.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                text_hun.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));

                text_ten.setTextColor(getResources().getColor(R.color.black));
                text_thirty.setTextColor(getResources().getColor(R.color.black));
                text_fifty.setTextColor(getResources().getColor(R.color.black));
                text_hun.setTextColor(getResources().getColor(R.color.black));
                wx_item.setMarkVis(View.GONE);
                zfb_item.setMarkVis(View.GONE);
                rechargeMode = -1;
            break;
        }
    }

    /**
     * Shows the check mark on the WeChat item for 0 or on the Alipay item for 1 and hides the
     * other one; any other value hides both.
     */
    private void rechargeSelector(){
        switch (rechargeMode){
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
     * Position in the price attribute list, 0 to 3, or -1 when no amount is chosen.
     */
    private int cashSelector = -1;
    /**
     * 0 for WeChat, 1 for Alipay, -1 for none.
     */
    private int rechargeMode = -1;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.recharge_text_ten:
                // Tapping the amount that is already selected deselects it (-1), and tapping
                // another selects it, so at most one amount is highlighted.
                cashSelector = (cashSelector == 0)?-1:0;
                setSelector();
            break;
            case R.id.recharge_text_thirty:
                cashSelector = (cashSelector == 1)?-1:1;
                setSelector();
            break;
            case R.id.recharge_text_fif:
                cashSelector = (cashSelector == 2)?-1:2;
                setSelector();
            break;
            case R.id.recharge_text_hur:
                cashSelector = (cashSelector == 3)?-1:3;
                setSelector();
            break;
            case R.id.recharge_item_weixin:
                // Same toggle for the payment channel: 0 is WeChat and 1 is Alipay.
                rechargeMode = (rechargeMode == 0)?-1:0;
                rechargeSelector();
                break;
            case R.id.recharge_item_zfb:
                rechargeMode = (rechargeMode == 1)?-1:1;
                rechargeSelector();
                break;
            case R.id.recharge_text_explain:
                Intent intent = new Intent(this,GuideAcitivty.class);
                intent.putExtra("TYPE",1);
                startActivity(intent);
            break;
            case R.id.recharge_btn_recharge:
                recharge();
            break;
        }
    }

    /**
     * Checks the payment channel before the amount, so with neither chosen only the missing-mode
     * toast appears; it returns true only when both are set.
     */
    private boolean isVerify(){
        boolean is = false;
        if(rechargeMode == -1){
            ToastUtil.toast(this,R.string.recharge_nomode);
        }else if(cashSelector == -1){
            ToastUtil.toast(this,R.string.recharge_nocash);
        }else{
            is = true;
        }
        return is;
    }

    /**
     * Builds the order from the current uid, the selection and goods; after a login toast it
     * returns null when the uid is empty.
     */
    private Order getOrder(){
        Order order = null;
        if(TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(this,"请先登录");
        }else{
            order = new Order();
            order.setUid(MyApplication.getInstance().getUserData().getUid());
            if(cashSelector >= 0) {
                // attr is "<group id>:<attribute id>" from the first filterPrice group, and
                // cashSelector is a list position, not an id. With the sample price response,
                // group 1 and position 2 give attribute id 3, so attr is "1:3".
                order.setAttr(goods.getFilterPrice().get(0).getId() + ":" + goods.getFilterPrice().get(0).getAttr().get(cashSelector).getId());
            }
            order.setGoods_id(goods.getId());
            // A rechargeMode outside 0 and 1 leaves paytype unset; on the recharge path isVerify
            // has already ruled out -1.
            switch (rechargeMode){
                case 0:
                    order.setPaytype("wx");
                    break;
                case 1:
                    order.setPaytype("zfb");
                    break;
            }
        }
        return order;
    }

    private void recharge(){
        // goods is null until the price response has been parsed, so a tap before then does
        // nothing and shows no message.
        if(this.isVerify() && goods != null){
            Order order = this.getOrder();
            if(order != null){
                // Results from this callback are passed on through handler or failed rather than
                // touching views directly.
                new HttpOrder(getOrder()).request(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        netFailed(RechargeActivity.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body; a body that is not JSON lands in the
                        // catch and is reported with netFailed.
                        String result = response.body().string();
                        try {
                            JSONObject json = new JSONObject(result);
                            pareseResult(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            netFailed(RechargeActivity.this);
                        }
                    }
                });
            }
        }
    }
/**
 * {"status":true,"data":"xxx","code":""}*/
    private String key;
    /**
     * When status is true and data is not null, stores data in key for the payment step and posts
     * message 0. When status is false and code is present, shows that code through failed. A true
     * status with null data, or a false status with null code, does nothing.
     */
    private void pareseResult(JSONObject jsonObject) throws JSONException {
        // A missing "status" throws JSONException, which the caller logs and toasts as a
        // connection error.
        boolean status = jsonObject.getBoolean("status");
        if(status){
            if(!jsonObject.isNull("data")){
                key = jsonObject.getString("data");
                // Posting to handler moves pay onto the thread that created the handler, which is
                // the main thread during activity construction.
                handler.sendEmptyMessage(0);
            }
        }else{
            if(!jsonObject.isNull("code")){
                String code = jsonObject.getString("code");
                failed(code);
            }
        }
    }

    /**
     * Any mode other than 1 goes to WeChat, including 0.
     */
    private void pay(){
        if(rechargeMode == 1){
            aliPay();
        }else{
            wxPay();
        }
    }

    /**
     * Message code for the Alipay result, kept apart from 0, which starts the payment.
     */
    private static final int SDK_PAY_FLAG = 1;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    pay();
                    break;
                case SDK_PAY_FLAG:{
                    // msg.obj is the map that payV2 returned in aliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only a successful payment sets RESULT_OK for the calling activity; a
                        // failure leaves the result as it was.
                        setResult(RESULT_OK);
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * For Alipay, key is the order string that is passed to payV2 unchanged.
     */
    private void aliPay(){
        if(key == null){
            ToastUtil.toast(this,"订单错误");
        }else{
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 blocks until the Alipay flow ends, so it runs on its own thread and
                    // sends its result back through handler with SDK_PAY_FLAG.
                    PayTask alipay = new PayTask(RechargeActivity.this);
                    Map<String, String> result = alipay.payV2(key, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * For WeChat, key must be JSON that Gson can map onto WXOrder; its fields fill the PayReq that
     * is sent through the application's WeChat API.
     */
    private void wxPay(){
        if(key == null){
            ToastUtil.toast(this,"订单错误");
        }else{
            // When this check fails, only a toast is shown and no request is built.
            if(Utils.isWXAppInstalledAndSupported(this)){
                Gson gson = new Gson();
                WXOrder wxOrder = gson.fromJson(key, WXOrder.class);
                PayReq req = new PayReq();
                req.appId			= wxOrder.getAppid();
                req.partnerId		= wxOrder.getMch_id();
                req.prepayId		= wxOrder.getPrepay_id();
                req.packageValue	= wxOrder.getPackage_value();
                req.nonceStr		= wxOrder.getNonce_str();
                req.timeStamp		= wxOrder.getTime_stamp();
                req.sign			= wxOrder.getSign();
                MyApplication.getInstance().getWxApi().sendReq(req);
            }else{
                ToastUtil.toast(this,"微信程序未安装");
            }
        }
    }

    /**
     * Called from network callbacks, so the toast for the server code goes through runOnUiThread.
     */
    private void failed(final String code){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(RechargeActivity.this,code);
            }
        });
    }

    /**
     * {"status":true,"data":"{\"id\":2,\"slug\":\"\",\"is_car\":\"1\",\"photo\":\"11465627199.png\",\"title\":\"10\",
     * \"form_price\":5000,\"to_price\":null,\"ctime\":1469072738,\"state\":1,\"category_id\":0,\"inventory\":1.4736245351999e+21,
     * \"sales\":312,\"filterPrice\":[{\"id\":1,\"name\":\"充值金额\",\"type\":\"group\",\"attr\":[{\"id\":0,\"attr_value\":10,\"stock\":100,
     * \"price\":5000,\"attr_photo\":\"\"},{\"id\":1,\"attr_value\":30,\"stock\":100,\"price\":10000,\"attr_photo\":\"\"},{\"id\":3,\"attr_value\":50,
     * \"stock\":100,\"price\":15000,\"attr_photo\":\"\"},{\"id\":4,\"attr_value\":100,\"stock\":100,\"price\":30000,\"attr_photo\":\"\"}]}]}","code":"200"}         * */
    public void paresePrice(String value){
        // value is the raw price response; its data field is itself a JSON string, which Gson
        // decodes into Goods, as in the sample above.
        if(value != null){
            try {
                JSONObject json = new JSONObject(value);
                if(!json.isNull("data")){
                    String goodsStr = json.getString("data");
                    Gson gson = new Gson();
                    // goods is assigned on the callback thread before showPrice posts to the UI,
                    // so recharge can use it as soon as this line has run.
                    goods = gson.fromJson(goodsStr,Goods.class);
                    showPrice(goods);
                }
            } catch (JSONException e) {
                // A malformed body is only logged; the labels stay unfilled and goods stays null.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the four labels from the first filterPrice group's attributes in list order, so that
     * group needs at least four entries; positions 0 to 3 here match the cashSelector values.
     */
    private void showPrice(final Goods goods){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text_ten.setText(goods.getFilterPrice().get(0).getAttr().get(0).getAttr_value());
                text_thirty.setText(goods.getFilterPrice().get(0).getAttr().get(1).getAttr_value());
                text_fifty.setText(goods.getFilterPrice().get(0).getAttr().get(2).getAttr_value());
                text_hun.setText(goods.getFilterPrice().get(0).getAttr().get(3).getAttr_value());
            }
        });
    }

    /**
     * Fetches the recharge goods with the fixed RECHARGE_ID and RECHARGE_TYPE; on failure it only
     * logs and calls netFailed, and the labels stay unfilled.
     */
    private void getPrice(){
        new HttpRechargePrice(HttpRechargePrice.RECHARGE_ID,HttpRechargePrice.RECHARGE_TYPE).Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("","failed error");
                netFailed(RechargeActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response != null){
                    paresePrice(response.body().string());
                }
            }
        });
    }
}
