/*
 * Lets the user type a ten-character plate number into one EditText and mirrors each character
 * into ten separate boxes. When the text reaches exactly ten characters, getCarInfo queries
 * HttpCarInfo on an OkHttp thread. pareseCarInfo stores the parsed CarInfo in info and posts
 * GET_CARINFO_OK, and the main-thread handler then opens DialogUnlock at 85% of the screen width.
 * Tapping a box moves the EditText cursor and manages the soft keyboard. The unlock screen's
 * result is forwarded as this screen's own result, and cancelling the dialog closes this screen.
 */
package com.sysalix.xyc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.dialog.DialogUnlock;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.http.HttpCarInfo;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入车牌号
 */

public class PlateInputActivity extends BaseActivity implements View.OnClickListener, DialogUnlock.CancelCallback {

    /**
     * Box n (1 to 10) shows the character at index n-1 of edt_num, or is blank when the text is
     * shorter.
     */
    private TextView tv_01, tv_02, tv_03, tv_04, tv_05, tv_06, tv_07, tv_08, tv_09, tv_10;
    private EditText edt_num;
    /**
     * Assigned at the end of onCreate and used only in onClick, which fires only on later taps.
     */
    private InputMethodManager imm;
    private static final int GET_CARINFO_OK=1;
    /**
     * Written on the network thread just before GET_CARINFO_OK is posted, and read by the handler
     * on the main thread.
     */
    private CarInfo info;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_plate, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        initView();
        setListener();
        imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.title_plate);
        titleBar.setBacVis(View.VISIBLE);
        tv_01 = (TextView) findViewById(R.id.input_plate_01);
        tv_02 = (TextView) findViewById(R.id.input_plate_02);
        tv_03 = (TextView) findViewById(R.id.input_plate_03);
        tv_04 = (TextView) findViewById(R.id.input_plate_04);
        tv_05 = (TextView) findViewById(R.id.input_plate_05);
        tv_06 = (TextView) findViewById(R.id.input_plate_06);
        tv_07 = (TextView) findViewById(R.id.input_plate_07);
        tv_08 = (TextView) findViewById(R.id.input_plate_08);
        tv_09 = (TextView) findViewById(R.id.input_plate_09);
        tv_10 = (TextView) findViewById(R.id.input_plate_10);
        edt_num = (EditText) findViewById(R.id.input_plate_edt);
    }

    private void setListener() {
        tv_01.setOnClickListener(this);
        tv_02.setOnClickListener(this);
        tv_03.setOnClickListener(this);
        tv_04.setOnClickListener(this);
        tv_05.setOnClickListener(this);
        tv_06.setOnClickListener(this);
        tv_07.setOnClickListener(this);
        tv_08.setOnClickListener(this);
        tv_09.setOnClickListener(this);
        tv_10.setOnClickListener(this);
        edt_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text skips both truncation and the lookup, but showNum still runs so all
                // ten boxes are cleared.
                if (!TextUtils.isEmpty(s.toString())) {
                    // If the text is longer than ten characters, it is cut with setText. That call
                    // fires this watcher again, and the nested pass sees exactly ten characters.
                    setEdtLength(edt_num, 10);
                    // Every change that leaves exactly ten characters sends a new request, so
                    // replacing one character of a full plate queries the server again.
                    if(s.toString().length()==10){//当达到十位时
                        getCarInfo(s.toString());
                    }
                }
                showNum(s.toString());
            }
        });
    }

    /**
     * Builds a CarInfo holding only the plate and starts the unlock screen with request code 1;
     * its result comes back in onActivityResult.
     */
    private void toUnlock(String carum){//去往解锁界面
        Intent intent=new Intent(this,UnLockAcitivity.class);
        CarInfo  carInfo=new CarInfo();
        carInfo.setCarNumber(carum);
        Bundle bundle=new Bundle();
        bundle.putSerializable("CARINFO",carInfo);
        intent.putExtras(bundle);
        this.startActivityForResult(intent,1);
    }

    //根据车牌号获取车辆信息
    private void getCarInfo(String carum){
        // The callbacks below run on an OkHttp worker thread, so all UI work is routed through the
        // handler or runOnUiThread.
        HttpCarInfo httpCarInfo=new HttpCarInfo(carum);
        httpCarInfo.Request(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(PlateInputActivity.this);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json=response.body().string();
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    pareseCarInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    netFailed(PlateInputActivity.this);
                }
            }
        });
    }

    private void pareseCarInfo(JSONObject jsonObject) throws JSONException {
        // A missing "status" throws JSONException, which the caller reports through netFailed. A
        // true status with a null "data", or a false status with no "code", ends silently.
        if(jsonObject.getBoolean("status")){
            if(!jsonObject.isNull("data")){
                String data=jsonObject.getString("data");
                Gson gson=new Gson();
                // Overwrites any earlier result, so the dialog always shows the most recent
                // lookup.
                info=gson.fromJson(data,CarInfo.class);
                handler.sendEmptyMessage(GET_CARINFO_OK);
            }
        }else{
            if(!jsonObject.isNull("code")) {
                String code =jsonObject.getString("code");
                failed(code);
            }
        }
    }

    /**
     * Called from the network thread, so the toast for the server's code is posted to the main
     * thread.
     */
    private void failed(final String code){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(PlateInputActivity.this,code);
            }
        });
    }

    /**
     * Sizes the dialog window before show: the width is taken from the default display and the
     * other window attributes are left unchanged.
     */
    protected void showUnlockDialog(CarInfo carInfo) {//显示解锁对话框
        DialogUnlock dialogUnlock=new DialogUnlock(this,R.style.photoDialogStyle,carInfo,this);
        Window dialogWindow = dialogUnlock.getWindow();
        WindowManager wm = getWindowManager();
        WindowManager.LayoutParams lp =  dialogWindow.getAttributes();
        Display d = wm.getDefaultDisplay();
        // The cast truncates the result, so a display 1080 pixels wide gives 918 and a 720-pixel
        // one gives 612.
        lp.width = (int) (d.getWidth() * 0.85); //宽度设置为屏幕的0.85
        dialogWindow.setAttributes(lp);
        dialogUnlock.show();
    }
    /**
     * Created on the main thread during construction, so the dialog is built and shown on the UI
     * thread.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg.what==GET_CARINFO_OK){
                showUnlockDialog(info);
            }
        }
    };

    /**
     * Only shortens the text and never pads it; for example, "ABCDEFGHIJK" with 10 becomes
     * "ABCDEFGHIJ". The selection is then put at the end, because setText resets the cursor.
     */
    public void setEdtLength(EditText editText, int lenth) {//设置输入长度
        String str = editText.getText().toString();
        if (str.length() > lenth) {
            str = str.substring(0, lenth);
            editText.setText(str);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Each box is either filled or cleared on every call, so deleted characters disappear from the
     * boxes. For example, "AB12" fills boxes 1 to 4 with A, B, 1 and 2 and blanks boxes 5 to 10.
     */
    private void showNum(String str) {//将输入信息展现到各个输入框里
        int len = str.length();
        if (len >= 10) {
            tv_10.setText(str.substring(9, 10));
        } else {
            tv_10.setText("");
        }
        if (len >= 9) {
            tv_09.setText(str.substring(8, 9));
        } else {
            tv_09.setText("");
        }
        if (len >= 8) {
            tv_08.setText(str.substring(7, 8));
        } else {
            tv_08.setText("");
        }
        if (len >= 7) {
            tv_07.setText(str.substring(6,7));
        } else {
            tv_07.setText("");
        }
        if (len >= 6) {
            tv_06.setText(str.substring(5, 6));
        } else {
            tv_06.setText("");
        }
        if (len >= 5) {
            tv_05.setText(str.substring(4, 5));
        } else {
            tv_05.setText("");
        }
        if (len >= 4) {
            tv_04.setText(str.substring(3, 4));
        } else {
            tv_04.setText("");
        }
        if (len >= 3) {
            tv_03.setText(str.substring(2, 3));
        } else {
            tv_03.setText("");
        }
        if (len >= 2) {
            tv_02.setText(str.substring(1,2));
        } else {
            tv_02.setText("");
        }
        if (len >= 1) {
            tv_01.setText(str.substring(0, 1));
        } else {
            tv_01.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // Lets BaseActivity handle its own clickable views before the plate boxes are checked.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.input_plate_01:
                // Box n moves the cursor to just after character n, but only if at least n
                // characters exist; tapping box 3 while the text is "AB" leaves the cursor where
                // it was.
                if (!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 0) {
                        edt_num.setSelection(1);
                    }
                }
                // When the tapped box is not the input method's active view, the keyboard's
                // visibility is toggled, so repeated taps can show it and then hide it again.
                if(!imm.isActive(tv_01)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_02:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 1) {
                        edt_num.setSelection(2);
                    }
                }
                if(!imm.isActive(tv_02)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_03:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 2) {
                        edt_num.setSelection(3);
                    }
                }
                if(!imm.isActive(tv_03)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_04:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 3) {
                        edt_num.setSelection(4);
                    }
                }
                if(!imm.isActive(tv_04)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_05:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 4) {
                        edt_num.setSelection(5);
                    }
                }
                if(!imm.isActive(tv_05)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_06:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 5) {
                        edt_num.setSelection(6);
                    }
                }
                if(!imm.isActive(tv_06)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_07:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 6) {
                        edt_num.setSelection(7);
                    }
                }
                if(!imm.isActive(tv_07)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_08:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 7) {
                        edt_num.setSelection(8);
                    }
                }
                if(!imm.isActive(tv_08)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_09:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 8) {
                        edt_num.setSelection(9);
                    }
                }
                if(!imm.isActive(tv_09)){
                    // Box 9 asks for the keyboard directly with SHOW_FORCED on that box, instead
                    // of toggling it.
                    imm.showSoftInput(tv_09,InputMethodManager.SHOW_FORCED);
                }
                break;
            case R.id.input_plate_10:
                if(!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 9) {
                        edt_num.setSelection(10);
                    }
                }
                if(!imm.isActive(tv_08)){
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unlock screen's result is passed through as this screen's result, and this screen
        // always closes afterwards, whatever the request code.
        if(resultCode==Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
        }else{
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Called by DialogUnlock, which gets this activity as its CancelCallback in showUnlockDialog;
     * it closes the input screen with RESULT_CANCELED.
     */
    @Override
    public void cancelCallback() {
        finish();
        setResult(Activity.RESULT_CANCELED);
    }
}
