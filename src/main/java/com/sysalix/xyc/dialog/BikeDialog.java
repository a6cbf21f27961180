/*
 * Shows one car's plate, battery, mileage, straight-line distance from the user and an estimated
 * walking time, and lets the user reserve it. The constructor binds the views and fills them at
 * once from the CarInfo and the user's stored coordinates. Tapping reserve sends an
 * HttpAppointment request and closes the dialog straight away. The reply is parsed on the OkHttp
 * thread, and success or the server's error code is passed back to the UI thread, where
 * appointSuccess receives the reserved CarInfo. Tapping the other button calls appointCancel and
 * closes the dialog.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpAppointment;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息Dialog
 */
public class BikeDialog extends Dialog implements View.OnClickListener{

    private TextView text_plate;//车牌号
    private TextView text_electric;//电量
    private TextView text_drivetime;//里程
    private TextView text_distance;//距离
    private TextView text_walktime;//行走时间
    private Button btn_appointment;//预约
    private Button btn_notappointment;//不预约

    private BaseActivity context;
    private CarInfo info;
    private CarInfo appointCarInfo;

    /**
     * Called on the UI thread; appointSuccess can fire after the dialog has already closed.
     */
    private AppointCallBack callBack;

    public interface AppointCallBack{
        public void appointSuccess(CarInfo info);
        public void appointCancel();
    }

    public BikeDialog(BaseActivity context, CarInfo carInfo, int  themeStyle, AppointCallBack callBack){
        super(context,themeStyle);
        setContentView(R.layout.dialog_bike);
        this.context=context;
        info=carInfo;
        this.callBack=callBack;
        initView();
        setData();
    }

    private void initView(){
        text_plate= (TextView) findViewById(R.id.dialog_bike_plate);
        text_electric= (TextView) findViewById(R.id.dialog_bike_electric);
        text_drivetime= (TextView) findViewById(R.id.dialog_bike_drivetime);
        text_distance= (TextView) findViewById(R.id.dialog_bike_distance);
        text_walktime= (TextView) findViewById(R.id.dialog_bike_walk);
        btn_appointment= (Button) findViewById(R.id.dialog_bike_btnappointment);
        btn_appointment.setOnClickListener(this);
        btn_notappointment= (Button) findViewById(R.id.dialog_bike_btnnotappointment);
        btn_notappointment.setOnClickListener(this);
    }


    /**
     * 设置车辆信息
     */
    private void setData() {
        text_plate.setText(info.getCarNumber());
        text_electric.setText(info.getElectricity()+"%");
        text_drivetime.setText(info.getMileage() + "km");
        int diatance=getDistance();
        text_distance.setText(diatance+"米");
        text_walktime.setText(getTime(diatance)+"分钟");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_bike_btnappointment:

                appointment();
                // Closes right after the request starts, without waiting; the progress bar and the
                // result are shown on the activity.
                cancel();
                break;
            case R.id.dialog_bike_btnnotappointment:
                callBack.appointCancel();
                cancel();
                break;
        }
    }

    /**
     * 计算距离
     */
    private int getDistance(){
        // Stays 0 when the uid is empty or the user has no coordinates, so the texts then read 0
        // metres and 1 minute.
        int distance=0;
        UserData user= MyApplication.getInstance().getUserData();
        if (TextUtils.isEmpty(user.getUid())){
            ToastUtil.toast(context,"用户信息错误，请重新登录");
        }else {
            if (user.getLat()==null || user.getLng()==null){
                ToastUtil.toast(context,"用户信息错误，请重新登录");
                return distance;
            }

            // Coordinates are kept as strings and parsed here; the car's coordinates come from the
            // CarInfo passed in.
            LatLng lluser=new LatLng(Double.parseDouble(user.getLat()),Double.parseDouble(user.getLng()));
            LatLng llCar=new LatLng(Double.parseDouble(info.getLat()),Double.parseDouble(info.getLng()));
            // calculateLineDistance gives metres as a float, and the cast truncates it, so 123.9
            // becomes 123.
            distance= (int) AMapUtils.calculateLineDistance(lluser, llCar);

        }

        return distance;
    }

    /**
     * 计算步行时间
     */
    private int getTime(float distance){
        // Assumes 5000 m per 60 minutes and always adds one: 500 m gives 30000/5000 = 6, plus 1,
        // which is 7 minutes; 0 m gives 1.
        return (int) ((distance*60)/5000)+1;
    }

    /**
     * 预约
     */
    private void appointment(){
        UserData user= MyApplication.getInstance().getUserData();
        // With no logged-in uid nothing is sent, yet onClick still closes the dialog.
        if (user != null && !TextUtils.isEmpty(user.getUid())){
            context.showBar(context);
            new HttpAppointment(user,info,null).request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    context.dismissBar(context);
                    context.netFailed(context);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread, so the parsers must post any UI work
                    // through runOnUiThread.
                    String result=response.body().string();

                    paraseAppoint(result);
                    context.dismissBar(context);
                }
            });

        }
    }

    private void paraseAppoint(String result){
        try {
            JSONObject json=new JSONObject(result);
            // A reply that is not JSON reaches the catch below and is reported as a network
            // failure.
            pareseData(json);
        } catch (JSONException e) {
            e.printStackTrace();
            context.netFailed(context);
        }
    }

    private void pareseData(JSONObject json) throws JSONException{
        // A reply without status, or a successful one without data, gives no toast and no
        // callback.
        if (!json.isNull("status")){
            if (json.getBoolean("status")){
                if (!json.isNull("data")){
                    String data=json.getString("data");
                    Gson gson=new Gson();
                    // Kept in a field so the Runnable below can still read it after this method
                    // returns.
                    appointCarInfo=gson.fromJson(data,CarInfo.class);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toast(context,"预约成功");
                            callBack.appointSuccess(appointCarInfo);
                        }
                    });
                }
            }else {
                if (!json.isNull("code")){
                    String code=json.getString("code");
                    failed(code);
                }
            }
        }
    }

    private void failed(final String code){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server's error code goes to ToastUtil.isRegisterSuccess, which decides what
                // to show.
                ToastUtil.isRegisterSuccess(context,code);
            }
        });
    }
}
