/*
 * Shows the user centre: head image, nickname, credit score, registration progress and a wallet
 * row with the current balance, all read from the user data held by MyApplication. onCreate builds
 * the views, fills them from that data, draws the registration steps and registers a receiver for
 * payment broadcasts. The balance is fetched through HttpBalance whenever a user id is present.
 * The reply is written back into the shared user data, and a handler message then saves that user
 * object and redraws the wallet row on the main thread. Results from the wallet and user detail
 * screens trigger a balance refresh or a head reload.
 */
package com.sysalix.xyc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpBalance;
import com.sysalix.xyc.util.BitmapUtil;
import com.sysalix.xyc.util.JsonUtils;
import com.sysalix.xyc.util.ObjectSaveUtil;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.view.ItemView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class InfoCenterActivity extends BaseActivity {

    /**
     * Message code posted by pareseBalance once a new balance has been stored in the shared user
     * data.
     */
    private static final int GET_BALANCE_OK = 1;
    private View regStatusView;
    private ImageView img_head;
    private TextView text_nickname, text_reliability, text_finishpay;
    private ItemView item_wallet, item_coupon, item_record, item_shared, item_guide, item_setting;
    /**
     * Created with the activity, so it handles messages on the main thread; this is how a balance
     * parsed in the network callback reaches the views. It stores the updated user under the key
     * "USER" before redrawing the wallet row.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_BALANCE_OK:
                    ObjectSaveUtil.saveObject(InfoCenterActivity.this, MyApplication.getInstance().getUserData(), "USER");
                    setWalletMoney();break;
            }
        }
    };
    /**
     * Any "com.sysalix.xyc.WXPAY_OK" broadcast requests the balance again. Registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requesetBalance();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_infocenter, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        setContent(contentView);
        // Order matters: initView assigns the view fields that initData and setRegStatus write to.
        // setWalletMoney inside initView reads item_wallet, which is assigned just before that
        // call.
        initView();
        initData();
        setRegStatus();
        // From here until onDestroy, each payment broadcast starts a new balance request.
        registerReceiver();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.info_cneter);
        titleBar.setBacVis(View.VISIBLE);
        img_head = (ImageView) contentView.findViewById(R.id.center_img_head);
        text_nickname = (TextView) contentView.findViewById(R.id.center_text_nickname);
        text_reliability = (TextView) contentView.findViewById(R.id.center_text_reliability);
        text_reliability.setOnClickListener(this);
        contentView.findViewById(R.id.center_text_finishregister).setOnClickListener(this);
        item_wallet = (ItemView) contentView.findViewById(R.id.center_item_wallet);
        item_wallet.setName(R.string.my_wallet);
        item_wallet.setLogo(R.mipmap.center_wallet);
        item_wallet.setMark(R.mipmap.register_triangle);
        item_wallet.setLineVis(View.GONE);
        item_wallet.setExplainRight();
        // Shows the balance already held in memory until requesetBalance, started from initData,
        // replaces it.
        setWalletMoney();
        item_coupon = (ItemView) contentView.findViewById(R.id.center_item_coupon);
        item_coupon.setName(R.string.my_coupon);
        item_coupon.setLogo(R.mipmap.center_coupon);
        item_coupon.setMark(R.mipmap.register_triangle);
        item_coupon.setLineVis(View.GONE);
        // The coupon row is configured like the others but kept hidden.
        item_coupon.setVisibility(View.GONE);
        item_record = (ItemView) contentView.findViewById(R.id.center_item_record);
        item_record.setName(R.string.driver_record);
        item_record.setLogo(R.mipmap.ccenter_record);
        item_record.setMark(R.mipmap.register_triangle);
        item_record.setLineVis(View.GONE);
        item_shared = (ItemView) contentView.findViewById(R.id.center_item_shared);
        item_shared.setName(R.string.user_shared);
        item_shared.setLogo(R.mipmap.center_shared);
        item_shared.setMark(R.mipmap.register_triangle);
        item_shared.setLineVis(View.GONE);
        item_guide = (ItemView) contentView.findViewById(R.id.center_item_guide);
        item_guide.setName(R.string.user_guide);
        item_guide.setLogo(R.mipmap.center_guide);
        item_guide.setMark(R.mipmap.register_triangle);
        item_guide.setLineVis(View.GONE);
        item_setting = (ItemView) contentView.findViewById(R.id.center_item_setting);
        item_setting.setName(R.string.setting);
        item_setting.setLogo(R.mipmap.center_setting);
        item_setting.setMark(R.mipmap.register_triangle);
        item_setting.setLineVis(View.GONE);
        // Looked up on the activity, not on contentView; setRegStatus later reads the step images
        // inside it.
        regStatusView = findViewById(R.id.center_layout_regstaus);
        //用户昵称设置点击事件
        findViewById(R.id.center_text_nickname).setOnClickListener(this);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sysalix.xyc.WXPAY_OK");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 设置钱包金额
     */
    private void setWalletMoney() {
        // A balance of 25 shows "25元"; a balance of 0 clears the text rather than showing "0元".
        item_wallet.setExplainColor(getResources().getColor(R.color.hint_color));
        if (MyApplication.getInstance().getUserData().getBlance()!=0)
            item_wallet.setExplain(MyApplication.getInstance().getUserData().getBlance()+"元");
        else{
            item_wallet.setExplain("");
        }
    }

    /**
     * 设置注册状态
     */
    private void setRegStatus() {
        // No user id means nobody is logged in, so the registration progress and the
        // finish-register link are hidden and the login hint is shown.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            regStatusView.setVisibility(View.GONE);
            findViewById(R.id.center_text_finishregister).setVisibility(View.GONE);
            findViewById(R.id.center_unlogin_hint).setVisibility(View.VISIBLE);
        } else {
            // The status must be a decimal integer string; a null or non-numeric value makes
            // parseInt throw NumberFormatException, which is not caught here.
            int regStatus = Integer.parseInt(MyApplication.getInstance().getUserData().getRegStatus());
            switch (regStatus) {
                // Statuses 0, 1 and 4 draw the same state: certification step marked on, recharge
                // step marked as next. Status 2 leaves the images from the layout, status 3 hides
                // the progress view, and any other number only shows a toast.
                case 0:
                    ((ImageView) regStatusView.findViewById(R.id.register_step_certification)).setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.mipmap.register_step_on)));
                    ((ImageView) regStatusView.findViewById(R.id.register_step_recharge)).setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.mipmap.register_step_next)));
                    break;
                case 1:
                    ((ImageView) regStatusView.findViewById(R.id.register_step_certification)).setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.mipmap.register_step_on)));
                    ((ImageView) regStatusView.findViewById(R.id.register_step_recharge)).setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.mipmap.register_step_next)));
                    break;
                case 2:
                    break;
                case 3:
                    regStatusView.setVisibility(View.GONE);
                    break;
                case 4:
                    ((ImageView) regStatusView.findViewById(R.id.register_step_certification)).setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.mipmap.register_step_on)));
                    ((ImageView) regStatusView.findViewById(R.id.register_step_recharge)).setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.mipmap.register_step_next)));
                    break;
                default:
                    ToastUtil.toast(this, "系统错误...");
                    break;
            }
        }
    }


    private void initData() {
        // Must run after initView, since it writes to img_head, text_nickname and
        // text_reliability.
        loadHead(MyApplication.getInstance().getUserData());
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getNickname())) {
            text_nickname.setText(MyApplication.getInstance().getUserData().getNickname());
        } else {
            // Without a nickname the label becomes a login/register prompt; clicking it is handled
            // in onClick.
            text_nickname.setText("登录/注册");
        }
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getCrediScore())) {
            text_reliability.setText("信用分：" + MyApplication.getInstance().getUserData().getCrediScore() + "分");
        } else {
            // An empty credit score hides the label entirely instead of showing "信用分：分".
            text_reliability.setVisibility(View.GONE);
        }
        //请求余额信息
        requesetBalance();
    }

    private void loadHead(UserData data) {
        // With an empty header URL nothing is loaded, and img_head keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(data.getHeader())) {
            // The default head shows while loading and after a failed load.
            Drawable defaultHead = getResources().getDrawable(R.mipmap.default_head);
            Glide.with(this)
                    .load(data.getHeader())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(defaultHead).error(defaultHead))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false in both callbacks leaves Glide to do its own
                            // handling, so it still puts the error drawable or the loaded image
                            // into img_head.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(img_head);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first; the switch below adds this screen's targets.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.center_img_head:
                toUserInfoDetail();
                break;
            case R.id.center_text_nickname:
                //判断用户是否已登录
                if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
                    ToastUtil.toast(this, "请先登录");
                    //跳转到登录页面
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
                break;
            case R.id.center_text_reliability:
                toCredit();
                break;
            case R.id.center_text_finishregister:
                tofinishReogster();
                break;
            case R.id.center_item_wallet:
                // Request code 0 is matched in onActivityResult to refetch the balance when the
                // wallet screen returns RESULT_OK.
                startActivityForResult(new Intent(this, WalletActivity.class), 0);
                break;
            case R.id.center_item_record:
                startActivity(new Intent(this, RecordActivity.class));
                break;
            case R.id.center_item_shared:
                startActivity(new Intent(this, SharedActivity.class));
                break;
            case R.id.center_item_guide:
                startActivity(new Intent(this, GuideAcitivty.class));
                break;
            case R.id.center_item_setting:
                startActivity(new Intent(this, SettingAcitivity.class));
                break;
        }
    }

    /**
     * 完成认证
     */
    private void tofinishReogster() {
        // Delegates the finish-registration step to UserData, with this activity as context.
        MyApplication.getInstance().getUserData().isUserHasPower(this);
    }

    private void toUserInfoDetail() {
        // Same logged-out handling as the nickname click: toast, open LoginActivity, close this
        // screen.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            ToastUtil.toast(this, "请先登录");
            //跳转到登录页面
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Request code 1 makes onActivityResult reload the head image.
            startActivityForResult(new Intent(this, UserInfoDetailActivity.class), 1);
        }
    }

    private void toCredit() {
        // Opening the credit screen needs a logged-in user; otherwise the same redirect to login
        // applies.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            ToastUtil.toast(this, "请先登录");
            //跳转到登录页面
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, CreditActivity.class));
        }
    }

    private void requesetBalance() {
        // Without a user id no request is sent and no progress bar is shown.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            showBar(this);
            new HttpBalance(MyApplication.getInstance().getUserData().getUid()).Request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure only the bar is dismissed; the stored balance and the
                    // wallet text stay as they were.
                    dismissBar(InfoCenterActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissBar(InfoCenterActivity.this);
                    // Reads the whole body as a string; a reply that is not JSON is printed and
                    // otherwise ignored.
                    String result = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        pareseBalance(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void pareseBalance(JSONObject jsonObject) throws JSONException {
        // The "data" value must be an integer string: for example "data":"120" sets the balance to
        // 120, and the handler then saves the user and shows "120元". An empty value leaves
        // everything unchanged.
        String data = JsonUtils.pareseJson(jsonObject, "data");
        if (!TextUtils.isEmpty(data)) {
            MyApplication.getInstance().getUserData().setBlance(Integer.parseInt(data));
            handler.sendEmptyMessage(GET_BALANCE_OK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the child screen triggers a refresh; other result codes change
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Reads the user through the user field rather than through getUserData.
                loadHead(MyApplication.getInstance().user);
            }
            if (requestCode == 0) {
                requesetBalance();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering stops a second pass from calling
        // unregisterReceiver on a receiver that is no longer registered, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
