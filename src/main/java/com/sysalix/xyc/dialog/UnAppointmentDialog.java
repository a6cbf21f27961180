/*
 * Shows a reserved car's plate with a countdown of the remaining reservation time, and lets the
 * user cancel the reservation or report arrival at the pickup point. A Timer thread decrements
 * upTime once a second and posts messages to a Handler, which updates the time text or closes the
 * dialog when the count is used up. The overridden cancel() stops the timer and calls the
 * DismissCallBack, and both the timeout and the cancel button close through it, so each of them
 * notifies the caller.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpUnAppointment;
import com.sysalix.xyc.util.DateUtil;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消预约
 */
public class UnAppointmentDialog extends Dialog implements View.OnClickListener {
    private static final int TIME_RUN = 0;
    private static final int TIME_UP = 1;
    private BaseActivity context;
    private ArrivedCallback callback;
    private DismissCallBack dismissCallBack;
    //车辆信息
    private CarInfo info;
    //车牌号
    private TextView text_plate;
    //可预约时间
    private TextView text_time;
    //取消预约按钮
    private Button btn_unappointment;
    //到达取车点按钮
    private Button btn_arrived;
    //可预约时间
    private long upTime;
    private Timer timer;
    /**
     * A Handler created without a Looper binds to the thread that builds the dialog, so the
     * timer's messages are handled there and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_RUN:
                    text_time.setText(DateUtil.formatTime(upTime));
                    break;
                case TIME_UP:
                    // The timer is stopped here and again inside cancel(), and cancelling a Timer
                    // a second time has no effect.
                    timer.cancel();
                    cancel();
                    break;
            }
        }
    };

    /**
     * 到达取车点的回调
     */
    public interface ArrivedCallback {
        void arrived();
    }

    /**
     * 取消预约对话框关闭的回调
     */
    public interface DismissCallBack {
        void dismiss();
    }

    /**
     * callback and dismissCallBack are called without null checks, so both must be non-null, and
     * info must supply the plate and the use time.
     */
    public UnAppointmentDialog(BaseActivity context, CarInfo info, int style,
                               ArrivedCallback callback,DismissCallBack dismissCallBack) {
        super(context, style);
        setContentView(R.layout.dialog_unappointment);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.info = info;
        this.callback = callback;
        this.dismissCallBack = dismissCallBack;
        initView();
        setData();
        setTime();
    }

    private void initView() {
        text_plate = (TextView) findViewById(R.id.dialog_unapp_plate);
        text_time = (TextView) findViewById(R.id.dialog_unapp_time);
        btn_unappointment = (Button) findViewById(R.id.dialog_unapp_unappointment);
        btn_unappointment.setOnClickListener(this);
        btn_arrived = (Button) findViewById(R.id.dialog_unapp_arrived);
        btn_arrived.setOnClickListener(this);

    }

    private void setData() {
        text_plate.setText(info.getCarNumber());
        text_time.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_unapp_unappointment:
                // The request is sent and the dialog closes at once, so the countdown stops and
                // dismissCallBack fires before the server answers.
                unAppointment();
                cancel();
                break;
            case R.id.dialog_unapp_arrived:
                // Arrival only notifies the caller, and the dialog stays open with the countdown
                // still running.
                callback.arrived();
                break;
        }
    }

    /**
     * 倒计时
     */
    private void setTime() {
        // The reservation lasts 15 * 60 = 900 seconds. With a use time of "300", upTime starts at
        // 600 and reaches 0 after 600 ticks. A use time above 900 makes upTime negative, so the
        // first tick closes the dialog. An empty use time counts as 0.
        int TIME = 15 * 60;
        long useTime = 0;
        if (!TextUtils.isEmpty(info.getUsetime())) {
            useTime = Long.parseLong(info.getUsetime());
        }
        upTime = TIME - useTime;
        timeRun();
    }

    /**
     * 开启每秒一次的倒计时定时器
     */
    private void timeRun() {
        timer = new Timer();
        // The first tick comes after one second and then one follows every second, so the time
        // text stays empty until that first tick because setData cleared it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once upTime is 0 or below, the task posts TIME_UP on every tick until the
                // handler stops the timer.
                if (upTime > 0) {
                    upTime--;
                    handler.sendEmptyMessage(TIME_RUN);
                } else {
                    handler.sendEmptyMessage(TIME_UP);
                }
            }
        }, 1000, 1000);
    }

    /**
     * 取消预约
     */
    private void unAppointment() {
        UserData user = MyApplication.getInstance().getUserData();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            ToastUtil.toast(context, "用户信息错误，请重新登录");
            return;
        }
        context.showBar(context);
        new HttpUnAppointment(user, info).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.dismissBar(context);
                context.netFailed(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                context.dismissBar(context);
                String data = response.body().string();
                paraseUnAppointment(data);
            }
        });
    }

    private void paraseUnAppointment(String body) {
        try {
            JSONObject json = new JSONObject(body);
            pareseData(json);
        } catch (JSONException e) {
            e.printStackTrace();
            context.netFailed(context);
        }
    }

    private void pareseData(JSONObject json) throws JSONException {
        // A missing status ends parsing quietly instead of throwing JSONException into
        // paraseUnAppointment's netFailed branch.
        if (json.isNull("status")) return;
        boolean status = json.getBoolean("status");
        if (status) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toast(context, "预约已取消");
                }
            });
        } else {
            if (!json.isNull("code")) {
                String code = json.getString("code");
                failed(code);
            }
        }
    }

    /**
     * 操作失败
     *
     * @param code
     */
    private void failed(final String code) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(context, code);
            }
        });
    }

    @Override
    public void cancel() {
        // Stopping the timer here keeps the background countdown from outliving the dialog,
        // whichever path closed it.
        super.cancel();
        if (timer != null) {
            timer.cancel();
        }
        dismissCallBack.dismiss();
    }
}
