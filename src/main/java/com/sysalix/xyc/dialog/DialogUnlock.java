/*
 * Confirms unlocking a car. It shows the plate, battery and mileage from the given CarInfo and
 * offers cancel and confirm buttons. Cancel reports through CancelCallback and closes the dialog.
 * Confirm, when a uid is stored, opens UnLockAcitivity for a result with the CarInfo and leaves
 * this dialog open; without a uid it asks the user to log in, reports cancel and closes.
 */
package com.sysalix.xyc.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.activity.UnLockAcitivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.util.ToastUtil;

/**
 * 车辆解锁Dialog
 */
public class DialogUnlock extends Dialog implements View.OnClickListener{

    private TextView text_plate;//车牌号
    private TextView text_electric;//电量
    private TextView text_drivetime;//里程
    private Button btn_cancel;
    private Button btn_sure;

    private BaseActivity context;
    private CarInfo info;
    /**
     * Called whenever the dialog closes itself, either from the cancel button or when no user is
     * logged in.
     */
    private CancelCallback callback;

    public interface CancelCallback{
        public void cancelCallback();
    }

    public DialogUnlock(BaseActivity context, @StyleRes int themeResId, CarInfo info, CancelCallback callback){
        super(context, themeResId);
        setContentView(R.layout.dialog_unlock);
        this.context=context;
        this.info=info;
        this.callback=callback;

        initView();
        setListener();
        setData();
    }

    private void initView(){
        text_plate= (TextView) findViewById(R.id.dialog_unlock_plate);
        text_electric= (TextView) findViewById(R.id.dialog_unlock_electric);
        text_drivetime= (TextView) findViewById(R.id.dialog_unlock_drivetime);
        btn_cancel= (Button) findViewById(R.id.dialog_unlock_cancel);
        btn_sure= (Button) findViewById(R.id.dialog_unlock_sure);
    }

    private void setListener(){
        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }


    private void setData(){
        text_plate.setText(info.getCarNumber());
        text_electric.setText(info.getElectricity()+"%");
        text_drivetime.setText(info.getMileage()+"Km");
    }

    /**
     * Adds nothing to Dialog.cancel, and cancelCallback is not called here, so closing with the
     * back key does not call it.
     */
    @Override
    public void cancel() {
        super.cancel();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_unlock_cancel:
                callback.cancelCallback();
                cancel();
                break;
            case R.id.dialog_unlock_sure:
                // Does not close the dialog when a uid exists.
                toUnLock();
                break;
        }
    }

    /**
     * 开启解锁界面
     */
    private void toUnLock(){
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(context,"请先登录");
            callback.cancelCallback();
            cancel();
        }else {
            Intent intent = new Intent(context, UnLockAcitivity.class);
            Bundle b = new Bundle();
            // The car is passed under "CARINFO"; the activity's result comes back to the host
            // activity's onActivityResult with request code 2.
            b.putSerializable("CARINFO", info);
            intent.putExtras(b);
            context.startActivityForResult(intent, 2);
        }
    }
}
