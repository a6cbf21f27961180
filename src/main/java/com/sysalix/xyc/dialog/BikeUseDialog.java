/*
 * Shows a ride in progress: plate, battery, ride minutes and cost. One button switches between
 * temporary lock and unlock, and another returns the car. The state starts from CarInfo.getCartype
 * and is kept in type, where 1 means the button will lock the car and any other value means it
 * will unlock. Network replies arrive on OkHttp threads and reach the views through the Handler:
 * messages 1 and 2 flip the button after an unlock or a lock, and message 3 redraws from a
 * refreshed CarInfo. A Timer refreshes the car every minute until cancel(), which a successful
 * return also calls after opening DriverOverActivity.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.activity.DriverOverActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.DriveOver;
import com.sysalix.xyc.http.HttpLocked;
import com.sysalix.xyc.http.HttpUnlock;
import com.sysalix.xyc.http.HttpUserCarInfo;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.util.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑行数据Dialog
 */
public class BikeUseDialog extends Dialog implements View.OnClickListener{

    private TextView text_plate;//车牌号
    private TextView text_electric;//电量
    private TextView text_drivetime;//骑行时间
    private TextView text_pay;//骑行费用
    private Button btn_beinglock;//锁车
    private Button btn_reback;//还车

    private BaseActivity context;
    private Timer timer;
    private CarInfo info;
    /**
     * Set from the car at start and changed only by handler messages 1 and 2; onClick reads it to
     * choose between lock and unlock.
     */
    private int type;
    /**
     * Sent as the lock type for temporary locks and for unlocks; returning the car passes null
     * instead.
     */
    private String LOCK_TYPE="TemporaryLock";
    private RebackCallBack callBack;
    private DriveOver driveOver;
    /**
     * Created on the thread that builds the dialog, so its messages run there and background
     * callbacks can change the views through it.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    //临时锁车
                    btn_beinglock.setText("临时锁车");
                    type=1;
                    ToastUtil.toast(context,"解锁成功");
                    break;
                case 2:
                    //解锁
                    btn_beinglock.setText("立即解锁");
                    type=2;
                    break;
                case 3:
                    //刷新数据
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    public interface RebackCallBack{
        public void rebackCallBack();
    }

    public BikeUseDialog(@NonNull BaseActivity context, @StyleRes int themeResId, CarInfo info, RebackCallBack callBack){
        super(context,themeResId);
        setContentView(R.layout.dialog_bikeuse);
        setCanceledOnTouchOutside(false);
        this.context=context;
        this.info=info;
        this.callBack=callBack;

        initType();
        initView();
        initData();
        timer=new Timer();
        // First runs after one minute and then every minute, on the Timer's own thread, until
        // cancel() stops it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getUserCar();
            }
        },60000L,60000L);
    }

    /**
     * 车辆状态
     */
    private void initType(){
        // Utils.pareseStrToInt converts the car's type string, and whatever it returns becomes the
        // starting state.
        type= Utils.pareseStrToInt(info.getCartype());
    }

    private void initView(){
        text_plate= (TextView) findViewById(R.id.dialog_use_plate);
        text_electric= (TextView) findViewById(R.id.dialog_use_electric);
        text_drivetime= (TextView) findViewById(R.id.dialog_use_drivetime);
        text_pay= (TextView) findViewById(R.id.dialog_use_pay);
        btn_beinglock= (Button) findViewById(R.id.dialog_use_beinglock);
        btn_beinglock.setOnClickListener(this);
        btn_reback= (Button) findViewById(R.id.dialog_use_reback);
        btn_reback.setOnClickListener(this);
    }

    private void initData(){
        text_plate.setText("车辆编号："+info.getCarNumber());
        text_drivetime.setText(getTiem());
        text_electric.setText(info.getElectricity()+"%");
        // The cost needs both values; without them text_pay keeps its layout text.
        if (!TextUtils.isEmpty(info.getUsetime()) && !TextUtils.isEmpty(info.getHalfhour())){
            text_pay.setText(getPay()+"元");
        }

        // Only state 2 changes the text here; other states keep the layout's label.
        if (type == 2){
            btn_beinglock.setText("立即解锁");
        }
    }

    /**
     * 骑行时间
     */
    private String getTiem(){
        // usetime is read as seconds and the minutes are rounded up, less than a minute counting
        // as one, e.g. 125 gives 3 and exactly 120 gives 2; an empty usetime gives 1.
        return Math.max((Utils.pareseStrToInt(info.getUsetime())+59)/60,1)+"分钟";
    }

    /**
     * 骑行费用
     */
    private String getPay(){
        // Charges per started half hour, counting a full half hour as started: usetime 2000 s
        // gives 2000/1800 = 1, plus 1, which is 2 blocks, and at halfhour 3 that is 6. Even 0 s
        // gives 1 block.
        int time = Integer.parseInt(info.getUsetime())/1800+1;
        int pay=time*Integer.parseInt(info.getHalfhour());
        return pay+"";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // In state 1 the button locks the car temporarily; in any other state it unlocks.
            case R.id.dialog_use_beinglock:
                //锁车或者解锁
                if (type==1){
                    //临时锁车
                    lockedCar(info,LOCK_TYPE);
                }else {
                    //解锁
                   unlock();
                }
                break;
            // Returning the car uses the same lock request with a null lock type, and pareseLocked
            // treats that as a return.
            case R.id.dialog_use_reback:
                //还车
                lockedCar(info, null);
                break;
        }
    }

    /**
     * 获取车辆信息
     */
    private void getUserCar(){
        // Runs on the Timer thread, so the toast is posted to the UI thread.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toast(context,"请先登录");
                }
            });
        }else {
            context.showBar(context);
            new HttpUserCarInfo(MyApplication.getInstance().getUserData()).request(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    context.dismissBar(context);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    context.dismissBar(context);
                    String result=response.body().string();
                    try {
                        JSONObject json=new JSONObject(result);
                        pareseUserCarInfo(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void pareseUserCarInfo(JSONObject json) throws JSONException{
        // A reply without status throws here and the caller only prints it, so the view keeps its
        // old data.
        if (json.getBoolean("status")){
            if (!json.isNull("data")){
                String data=json.getString("data");
                Gson gson=new Gson();
                // Replaces the car shown; the lock state in type is left unchanged.
                info=gson.fromJson(data,CarInfo.class);
                handler.sendEmptyMessage(3);
            }
        }else {
            if (!json.isNull("code")){
                String code=json.getString("code");
                failed(code);
            }
        }
    }

    /**
     * 锁车
     */
    private void lockedCar(final CarInfo info, final String lockType){
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(context,"用户信息有误");
        }else {
            // The lock request sends the user's current position, so both coordinates must be
            // present.
            if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getLat()) ||
                    TextUtils.isEmpty(MyApplication.getInstance().getUserData().getLng())){
                ToastUtil.toast(context,"定位信息缺失，请重新定位");
            }else {
                context.showBar(context);
                new HttpLocked(MyApplication.getInstance().getUserData(),info,lockType)
                        .request(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                context.dismissBar(context);
                                context.netFailed(context);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                context.dismissBar(context);
                                String result=response.body().string();
                                try {
                                    JSONObject json=new JSONObject(result);
                                    pareseLocked(json,lockType);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    context.netFailed(context);
                                }
                            }
                        });
            }
        }
    }

    private void pareseLocked(final JSONObject json, final String lockType) throws JSONException{
        if (json.getBoolean("status")){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // data is optional; when it is absent, driveOver keeps its earlier value,
                    // possibly null, and DriverOverActivity receives that value.
                    if (!json.isNull("data")){
                        String data=null;
                        try {
                            data = json.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson=new Gson();
                        driveOver=gson.fromJson(data,DriveOver.class);

                    }

                    // A null lock type means the car was returned: a toast is shown, the owner's
                    // callback runs, the trip summary opens, the timer stops and the dialog
                    // closes. Otherwise the car was locked temporarily, and message 2 switches the
                    // button to unlock.
                    if (TextUtils.isEmpty(lockType)){
                        ToastUtil.toast(context,"还车成功");
                        callBack.rebackCallBack();
                        toDriveOver();
                        if (timer != null) {
                            // cancel() does this again; Timer.cancel may be called more than once.
                            timer.cancel();
                        }
                        cancel();
                    }else {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }else {
            if (!json.isNull("code")){
                String code=json.getString("code");
                failed(code);
            }
        }
    }

    /**
     * 前往行程
     */
    private void toDriveOver(){
        // The DriveOver is passed as a Serializable extra under "DRIVE_OVER".
        Intent intent=new Intent(context,DriverOverActivity.class);
        Bundle b=new Bundle();
        b.putSerializable("DRIVE_OVER",driveOver);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    private void failed(final String code){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(context,code);
            }
        });
    }

    /**
     * 解锁
     */
    private void unlock(){
        // Sent with LOCK_TYPE, the same type as the temporary lock it undoes.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid()) &&
                info != null){
            context.showBar(context);
            new HttpUnlock(MyApplication.getInstance().getUserData(),info,LOCK_TYPE)
                    .request(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed unlock only hides the progress bar; type and the button
                            // stay unchanged.
                            context.dismissBar(context);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            context.dismissBar(context);
                            String result=response.body().string();
                            try {
                                JSONObject json=new JSONObject(result);
                                pareseData(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toast(context,"用户信息或车辆信息有误");
                }
            });
        }
    }

    private void pareseData(JSONObject json) throws JSONException {
        if (json.getBoolean("status")){
            if (!json.isNull("data")){
                String data=json.getString("data");
                Gson gson=new Gson();
                // When data is present, the server's copy of the car replaces info. Message 1 is
                // sent either way, which sets type to 1 and shows the unlock toast.
                this.info=gson.fromJson(data,CarInfo.class);
            }
            handler.sendEmptyMessage(1);
        }else {
            if (!json.isNull("code")){
                String code=json.getString("code");
                failed(code);
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Setting the timer to null means a second cancel, as after a return, does nothing more.
        if (timer != null){
            timer.cancel();
            timer=null;
        }
    }
}
