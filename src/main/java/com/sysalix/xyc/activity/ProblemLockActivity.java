/*
 * Reports a lock fault from a device number (typed, or filled from a scanned code) and a free-text
 * description. On creation it fetches a list of entries from the server and shows them through a
 * ProblemAdapter. The submitted report carries id "6" with empty hitch and image fields, and
 * getSub reads nothing from the list. Server replies are parsed on the OkHttp callback thread, and
 * toasts and list updates are posted back with runOnUiThread. A successful submit shows a toast
 * and leaves the screen open with its fields still filled.
 */
package com.sysalix.xyc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.adapter.ProblemAdapter;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.OpenClock;
import com.sysalix.xyc.entity.ProblemSub;
import com.sysalix.xyc.http.HttpProblemOpenClock;
import com.sysalix.xyc.http.HttpProblemSubmit;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁故障
 */
public class ProblemLockActivity extends BaseActivity {
    private EditText edt_plate;        // 车牌号编辑框
    private EditText edt_problem;      // 问题描述编辑框
    private ListView listView;
    private ProblemAdapter adapter;
    private Button btn_submit;
    private ImageView               iv_scan;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_problemlock, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                    RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        // Keeps the keyboard hidden when the window first appears; hideInput at the end of
        // onCreate hides it again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initView();
        initData();
        hideInput();
    }

    private void initView() {
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.title_bg));
        titleBar.setBacVis(View.VISIBLE);
        titleBar.setTitle(R.string.problem);
        listView = (ListView) findViewById(R.id.problem_lock_list);
        edt_plate = (EditText) findViewById(R.id.problem_lock_plate);
        edt_problem = (EditText) findViewById(R.id.problemlock_edt_problem);
        btn_submit = (Button) findViewById(R.id.problem_lock_submit);
        iv_scan = (ImageView) findViewById(R.id.problemlock_img_scan);
        iv_scan.setOnClickListener(this);

    }

    /**
     * 隐藏输入法键盘
     */
    private void hideInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it applies to whichever field holds focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.problemlock_img_scan:
                Intent modelIntent = new Intent(ProblemLockActivity.this, CaptureActivity.class);
                modelIntent.putExtra("TYPE", 1);
                // Request code 1 is sent, but onActivityResult does not check the code.
                startActivityForResult(modelIntent, 1);
                break;
            case R.id.problem_lock_submit:
                submit();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever its request code, fills the plate field from "codedContent";
        // data is assumed non-null.
        if (resultCode == RESULT_OK) {
            edt_plate.setText(data.getStringExtra("codedContent"));
        }
    }

    /**
     * Empty fields become "". The uid comes from the stored user data at call time, and hitch and
     * image URL are always empty for this report type.
     */
    private ProblemSub getSub() {
        ProblemSub problemSub = new ProblemSub();
        if (!TextUtils.isEmpty(edt_plate.getText().toString())) {
            problemSub.setDevicenum(edt_plate.getText().toString());
        } else {
            problemSub.setDevicenum("");
        }
        if (!TextUtils.isEmpty(edt_problem.getText().toString())) {
            problemSub.setContent(edt_problem.getText().toString());
        } else {
            problemSub.setContent("");
        }
        problemSub.setUid(MyApplication.getInstance().getUserData().getUid());
        problemSub.setId("6"); // 锁故障id为6
        problemSub.setHitch("");
        problemSub.setImgurl("");
        return problemSub;
    }

    /**
     * 提交
     */
    private void submit() {
        // Without a uid, only a toast is shown and no request is made.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            ToastUtil.toast(this, "请先登录");
        } else {
            // Callbacks arrive on OkHttp's background thread; paraseSubResult posts its UI work
            // itself.
            new HttpProblemSubmit(getSub()).request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    netFailed(ProblemLockActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        // The body can be read only once, so it is read into a string before
                        // parsing.
                        String result = response.body().string();
                        paraseSubResult(result);
                    }
                }
            });
        }
    }

    /**
     * 解析提交后的结果
     *
     * @param result
     */
    private void paraseSubResult(String result) {
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("status")) {
                    // Success only shows a toast; the activity stays open and the form is not
                    // cleared.
                    if (object.getBoolean("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toast(ProblemLockActivity.this,"提交成功");
                            }
                        });
                    } else {
                        // A false status with no "code" shows nothing; JSON that fails to parse
                        // shows the connection error instead.
                        if (!object.isNull("code")) {
                            String code = object.getString("code");
                            failed(code);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                netFailed(ProblemLockActivity.this);
            }
        }
    }


    private void initData() {
        // Fetches the list with the fixed arguments "44" and "3".
        new HttpProblemOpenClock("44","3").Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(ProblemLockActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    String result = response.body().string();
                    pareseRsult(result);
                }
            }
        });
    }

    /**
     * 解析json
     *
     * @param result
     */
    public void pareseRsult(String result) {
        // A parse failure is only logged, so the list stays empty with no message.
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                pareseData(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理json的data字段
     *
     * @param object
     * @throws JSONException
     */
    private void pareseData(JSONObject object) throws JSONException {
        // A true status with data leads on to the list. A false status with a "code" shows a
        // toast. A missing status is ignored.
        if (!object.isNull("status")) {
            if (object.getBoolean("status")) {
                if (!object.isNull("data")) {
                    String data = object.getString("data");
                    paraseData(data);

                }
            } else {
                if (!object.isNull("code")) {
                    String errorCode = object.getString("code");
                    failed(errorCode);
                }
            }
        }
    }

    /**
     * 处理json的data字段
     *
     * @param data
     * @throws JSONException
     */
    private void paraseData(String data) throws JSONException {
        if (!TextUtils.isEmpty(data)) {
            // The "data" value is JSON text whose "content" field holds a JSON array of OpenClock
            // objects.
            JSONObject dataJson = new JSONObject(data);
            if (!dataJson.isNull("content")) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the element type, so Gson builds OpenClock
                // instances rather than generic maps.
                Type founderListType = new TypeToken<ArrayList<OpenClock>>() {
                }.getType();
                List<OpenClock> problems = gson.fromJson(dataJson.getString("content"), founderListType);
                show(problems);

            }

        }
    }

    /**
     * 获取服务器返回失败的结果
     *
     * @param errorCode 错误码
     */
    private void failed(String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Turns the error code into a message through ToastUtil on the UI thread.
                ToastUtil.isRegisterSuccess(ProblemLockActivity.this, errorCode);
            }
        });

    }

    /**
     * 将数据传给adapter显示
     *
     * @param content
     */
    private void show(final List<OpenClock> content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProblem(content);
            }
        });

    }

    private void showProblem(List<OpenClock> problems) {
        // A new adapter replaces any previous one each time the list is loaded.
        adapter = new ProblemAdapter(ProblemLockActivity.this, problems);
        listView.setAdapter(adapter);
    }


}
