/*
 * Runs a problem-report screen: the user enters a device number (typed or read from a scanned
 * code), a description and an optional photo, then submits them to the server. On creation it also
 * fetches a list of OpenClock entries and shows them in the list view. Photos from the camera or
 * gallery, sometimes cropped first, come back through onActivityResult, are saved to tempFile and
 * uploaded in the background by LoadTask. LoadTask stores the returned URL in problemImgUrl, and
 * getSub reads that field when it builds the submission. Network callbacks run off the main
 * thread, so their toasts and list updates are posted through runOnUiThread.
 */
package com.sysalix.xyc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.adapter.ProblemAdapter;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.PhotoDialog;
import com.sysalix.xyc.entity.OpenClock;
import com.sysalix.xyc.entity.ProblemSub;
import com.sysalix.xyc.http.HttpFileUpload;
import com.sysalix.xyc.http.HttpProblemOpenClock;
import com.sysalix.xyc.http.HttpProblemSubmit;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;
import com.sysalix.xyc.util.BitmapUtil;
import com.sysalix.xyc.util.FileUtils;
import com.sysalix.xyc.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题反馈界面
 */
public class RebackLocationActivity extends BaseActivity {

    /**
     * Filled by showProblem once the OpenClock list arrives; it stays empty if that request fails.
     */
    private ListView listView;
    private ProblemAdapter adapter;
    private EditText edt_plate;
    private EditText edt_problem;
    private ImageView iv_scan;
    private ImageView iv_photo;

    /**
     * Request codes that onActivityResult switches on. They must stay distinct from each other and
     * from the 0 used for the scanner.
     */
    private final int TAKE_PICTURE = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
    private static final int RESULT_CAMERA_ONLY = 100;
    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;
    /**
     * Holds the latest chosen picture; each new photo overwrites it before it is uploaded.
     */
    private File tempFile;
    /**
     * Null until an upload finishes. A later upload replaces it, so a submit sends whichever URL
     * was stored last.
     */
    private volatile String problemImgUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_reback, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        setContent(contentView);
        // 进入界面时不自动弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initView must run first, because the request's callback later uses listView.
        initView();
        // Only starts the request; the list is filled later from the callback thread through show.
        initData();
        // The photo file name is prefixed with the uid, so each user has one file that every new
        // picture overwrites. This runs after initView and assumes getUserData() returns a user even
        // before login.
        tempFile = new File(FileUtils.getSDCardPath()+MyApplication.getInstance().getUserData().getUid()+"problem.jpg");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // No listener is set on the submit id in initView, so that case fires only if BaseActivity
        // or the layout wires it.
        switch (view.getId()) {
            case R.id.problem_reback_imgscan:
                Intent i_scan = new Intent(this, CaptureActivity.class);
                i_scan.putExtra("TYPE",1);
                // Request code 0 brings the scan back to the first case in onActivityResult.
                startActivityForResult(i_scan, 0);
                break;
            case R.id.problem_reback_imgphoto:
                showPhotoDialog(this);
                break;
            case R.id.problem_reback_submit:
                submit();
                break;
        }
    }

    /**
     * Shows PhotoDialog anchored to the bottom edge and as wide as the default display.
     */
    @Override
    protected void showPhotoDialog(BaseActivity context) {
        PhotoDialog selectPicPopupWindow = new PhotoDialog(context, R.style.photoDialogStyle);
        Window win = selectPicPopupWindow.getWindow();
        WindowManager windowManager = getWindowManager();

        // 设置好dialog的位置
        win.setGravity(Gravity.BOTTOM);
        // 获取window的Layoutparams
        WindowManager.LayoutParams lp = win.getAttributes();

        // 获取Display的实例
        Display d = windowManager.getDefaultDisplay();
        // 设置弹窗的宽度为当前手机屏幕的宽度
        lp.width = d.getWidth();

        // 设置生效
        win.setAttributes(lp);
        selectPicPopupWindow.show();
    }

    /**
     * Gallery picks go to cropping under PHOTO_REQUEST_CUT, and camera-only shots go to cropping
     * under RESULT_CAMERA_CROP_PATH_RESULT. Every path that yields a bitmap shows it, saves it to
     * tempFile and starts an upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: // 扫描
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns its decoded text in the "codedContent" extra, and it
                    // replaces whatever plate text was there.
                    String scanResult = data.getStringExtra("codedContent");
                    edt_plate.setText(scanResult);
                }
                break;
            case TAKE_PICTURE:// 拍照部分
                if (resultCode == Activity.RESULT_OK) {
                    setBtmp(data);
                }
                break;
            case PHOTO_REQUEST_GALLERY:// 相册部分
                // These gallery and crop branches check for returned data rather than resultCode;
                // a cancelled pick normally returns no data and is skipped.
                if (data != null) {
                    // Asks for a 200-pixel crop whose result returns under PHOTO_REQUEST_CUT and
                    // then goes through setBtmp.
                    BitmapUtil.startPhotoZoom(data.getData(), 200, this, PHOTO_REQUEST_CUT);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    setBtmp(data);
                }
                break;
            case RESULT_CAMERA_ONLY:// 拍照后裁剪
                if (resultCode == Activity.RESULT_OK) {
                    // Crops the shot in temp.jpg to 200 by 200 and writes it to temp_crop.jpg. The
                    // result then comes back under 301.
                    BitmapUtil.cropImage(getImgUri(), 200, 200, RESULT_CAMERA_CROP_PATH_RESULT, this, getCropUri());
                }
                break;
            case RESULT_CAMERA_CROP_PATH_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = null;
                    // try-with-resources closes the stream. On an IOException bitmap stays null,
                    // and nothing is shown or uploaded.
                    try (InputStream in = getContentResolver().openInputStream(getCropUri())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        FileUtils.saveBitmapFile(bitmap, tempFile);
                        iv_photo.setImageBitmap(bitmap);
                        new LoadTask(tempFile).execute();
                    }
                }
                break;
        }
    }

    //拍照的
    private void setBtmp(Intent data) {
        // Reads the bitmap that the camera or cropper put in the "data" extra. Without it, the
        // view and tempFile stay unchanged.
        Bitmap btmp = data.getParcelableExtra("data");
        if (btmp != null) {
            iv_photo.setImageBitmap(btmp);
            FileUtils.saveBitmapFile(btmp, tempFile);
            new LoadTask(tempFile).execute();
        }
    }

    /**
     * A fixed, shared file name that is not per user, unlike tempFile. The camera shot has to land
     * here for the crop step to find it.
     */
    private Uri getImgUri() {
        String path = FileUtils.getSDCardPath();
        File file = new File(path + "temp.jpg");
        return Uri.fromFile(file);
    }


    /**
     * The crop output path; the crop result branch decodes this same file, so the two names must
     * match.
     */
    private Uri getCropUri() {
        File cropFile = new File(FileUtils.getSDCardPath() + "temp_crop.jpg");
        return Uri.fromFile(cropFile);
    }


    /**
     * Builds the submission, replacing empty inputs with "" so no field is left null. For example,
     * a blank plate and no finished upload give devicenum "" and imgurl "".
     */
    private ProblemSub getSub(){
        ProblemSub sub = new ProblemSub();
        if (!TextUtils.isEmpty(edt_plate.getText().toString())){
            sub.setDevicenum(edt_plate.getText().toString());
        }else {
            sub.setDevicenum("");
        }
        if (!TextUtils.isEmpty(edt_problem.getText().toString())){
            sub.setContent(edt_problem.getText().toString());
        }else {
            sub.setContent("");
        }
        sub.setUid(MyApplication.getInstance().getUserData().getUid());
        // Fixed id "7" and an empty hitch are sent with every report.
        sub.setId("7");
        sub.setHitch("");
        if (!TextUtils.isEmpty(problemImgUrl)){
            sub.setImgurl(problemImgUrl);
        }else {
            sub.setImgurl("");
        }
        return sub;
    }

    /**
     * An empty uid blocks the request and shows a login toast. Otherwise the current form is
     * posted.
     */
    private void submit() {
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            ToastUtil.toast(this,"请先登录");
        }else{
            new HttpProblemSubmit(getSub()).request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    netFailed(RebackLocationActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on OkHttp's callback thread, so paraseSubResult must hop to
                    // the UI thread for toasts.
                    if (null != response) {
                        String result = response.body().string();
                        paraseSubResult(result);
                    }
                }
            });
        }
    }

    /**
     * A true status shows a success toast. A false status with a code goes to failed. A missing
     * status does nothing, and malformed JSON is reported through netFailed.
     */
    private void paraseSubResult(String result) {
        if (null != result) {
            try {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("status")) {
                    if (object.getBoolean("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toast(RebackLocationActivity.this,"提交成功");
                            }
                        });

                    } else {
                        if (!object.isNull("code")) {
                            String code = object.getString("code");
                            failed(code);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                netFailed(RebackLocationActivity.this);
            }
        }
    }

    /**
     * titleBar comes from BaseActivity; the list, fields and two image views are looked up from
     * the inflated content view.
     */
    private void initView(){
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setBacVis(View.VISIBLE);
        titleBar.setTitle(R.string.problem);
        listView = (ListView) findViewById(R.id.problem_reback_list);
        edt_plate = (EditText) findViewById(R.id.problem_reback_plate);
        edt_problem = (EditText) findViewById(R.id.problem_reback_problem);
        iv_scan = (ImageView) findViewById(R.id.problem_reback_imgscan);
        iv_scan.setOnClickListener(this);
        iv_photo = (ImageView) findViewById(R.id.problem_reback_imgphoto);
        iv_photo.setOnClickListener(this);
    }

    private void initData() {
        // Fetches the list shown on this screen; the callback feeds pareseRsult.
        new HttpProblemOpenClock("44","2").Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(RebackLocationActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response) {
                    String result = response.body().string();
                    pareseRsult(result);
                }
            }
        });
    }

    /**
     * Unlike the submit path, a JSON error here is only printed, so the list stays empty and the
     * user sees nothing.
     */
    public void pareseRsult(String result) {
        if (null != result) {
            try {
                JSONObject object = new JSONObject(result);
                pareseData(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A true status passes the "data" string on. A false status with a code goes to failed. With
     * no status, nothing happens.
     */
    private void pareseData(JSONObject object) throws JSONException {
        if (!object.isNull("status")) {
            if (object.getBoolean("status")) {
                if (!object.isNull("data")) {
                    String data = object.getString("data");
                    paraseData(data);
                }
            } else {
                if (!object.isNull("code")) {
                    String code = object.getString("code");
                    failed(code);
                }
            }
        }
    }

    /**
     * "data" is itself a JSON object text whose "content" holds a JSON array. For
     * {"content":"[{…},{…}]"}, Gson yields a two-element ArrayList.
     */
    private void paraseData(String data) throws JSONException {

        if (!TextUtils.isEmpty(data)) {
            JSONObject object = new JSONObject(data);
            if (!object.isNull("content")) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // OpenClock objects rather than maps.
                Type founderSetType = new TypeToken<ArrayList<OpenClock>>() {
                }.getType();
                List<OpenClock> problems = gson.fromJson(object.getString("content"), founderSetType);
                show(problems);
            }
        }
    }

    /**
     * Posts the server code to the UI thread, where ToastUtil turns it into a message.
     */
    private void failed(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(RebackLocationActivity.this, code);
            }
        });
    }

    /**
     * Setting an adapter must happen on the main thread, and the list arrives on the network
     * thread.
     */
    private void show(final List<OpenClock> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProblem(list);
            }
        });
    }

    /**
     * Each call builds a new adapter, replacing any earlier list rather than merging with it.
     */
    private void showProblem(List<OpenClock> list){
        adapter = new ProblemAdapter(this,list);
        listView.setAdapter(adapter);
    }

    /**
     * Uploads one file in the background and has no onPostExecute, so the user gets no sign that
     * it finished. Tasks started with execute() run one at a time in start order.
     */
    class LoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Always tempFile here, so a later photo can overwrite the file before an earlier queued
         * task reads it.
         */
        private File file;

        public LoadTask(File file) {
            this.file = file;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This writes the field from a background thread. It is volatile, so getSub on the
            // main thread sees the URL once the upload has returned.
            problemImgUrl = HttpFileUpload.uploadFile(file, RebackLocationActivity.this);
            return null;
        }
    }
}
