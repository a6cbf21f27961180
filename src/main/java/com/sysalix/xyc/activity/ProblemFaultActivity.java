/*
 * Collects a fault report from four inputs: a device number (typed, or filled from a scanned
 * code), a free-text description, any number of problem labels toggled in a grid, and an optional
 * photo. On creation it fetches the label list from the server and fills the grid once the reply
 * is parsed. A photo is cropped, saved to tempFile and uploaded by LoadTask, which stores the
 * returned URL in problemImgUrl. submit later reads that URL through getSub. Server replies are
 * handled on the HTTP callback thread, and toasts and grid updates are posted back with
 * runOnUiThread.
 */
package com.sysalix.xyc.activity;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.adapter.GridAdapter;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.PhotoDialog;
import com.sysalix.xyc.entity.ProblemSub;
import com.sysalix.xyc.http.HttpFileUpload;
import com.sysalix.xyc.http.HttpProblemOpenClock;
import com.sysalix.xyc.http.HttpProblemSubmit;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;
import com.sysalix.xyc.util.BitmapUtil;
import com.sysalix.xyc.util.FileUtils;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.util.Utils;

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
 * 故障问题
 */
public class ProblemFaultActivity extends BaseActivity {

    private EditText                            edt_plate; // 车牌号
    private EditText                            edt_problem; // 问题描述
    private GridView                            gridView; // 问题表单
    private ImageView iv_photo;
    private ImageView                           iv_scan;
    private GridAdapter adapter;                            // 问题列表适配器
    /**
     * Per-user JPEG that each new photo overwrites before it is uploaded; assigned at the end of
     * onCreate.
     */
    private File tempFile;
    private static final int PHOTO_REQUEST_GALLERY = 2; // 从相册中选择
    private static final int PHOTO_REQUEST_CUT     = 3;// 结果

    /**
     * Labels currently toggled on, kept in the order they were tapped; getHitch joins them.
     * Entries are matched by text, so two grid items with identical text share one entry.
     */
    private List<String>                        selector   = new ArrayList<>();
    private static final int               RESULT_CAMERA_CROP_PATH_RESULT = 301;
    private static final int               RESULT_CAMERA_ONLY = 100;
    private final int                      TAKE_PICTURE       = 1;

    /**
     * Volatile because LoadTask writes it on a background thread and getSub reads it on the UI
     * thread; it stays null until an upload returns.
     */
    private volatile String                problemImgUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_problemfault, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                    RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        initView();
        initData();
        // The SD card path, the uid and "problem.jpg" are concatenated with no separator added
        // here, so uid "42" yields a name ending in "42problem.jpg".
        tempFile = new File(FileUtils.getSDCardPath() + MyApplication.getInstance().getUserData().getUid() + "problem.jpg");

    }

    private void initView() {
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.title_bg));
        titleBar.setBacVis(View.VISIBLE);
        titleBar.setTitle(R.string.problem);
        edt_plate = (EditText) findViewById(R.id.problem_fault_plate);
        edt_problem = (EditText) findViewById(R.id.problem_fault_problem);

        gridView = (GridView) findViewById(R.id.problem_fault_gridview);
        // Converts 12dp to pixels for this screen's density so the gaps look the same on every
        // device.
        gridView.setHorizontalSpacing(Utils.dip2px(this, 12)); // 设置列间距
        gridView.setVerticalSpacing(Utils.dip2px(this, 12));// 设置行间距
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only visible rows exist as children, so the tapped child is found by offsetting
                // the adapter position. For example, with first visible position 4 and a tap at
                // position 6, child index 2 matches.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (position - parent.getFirstVisiblePosition() == i) {
                        // Toggles the item: text already in selector turns it gray and removes it,
                        // otherwise it turns green and is added. The selection is keyed by label
                        // text, not by position.
                        if (selector.contains(((TextView) v).getText().toString())) {
                            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
                            ((TextView) v).setTextColor(getResources().getColor(R.color.hint_color));
                            selector.remove(((TextView) v).getText().toString());
                        } else {
                            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bg));
                            ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                            selector.add(((TextView) v).getText().toString());

                        }

                    }
                }
            }
        });

        iv_photo = (ImageView) findViewById(R.id.problem_fault_photo);
        iv_photo.setOnClickListener(this);
        iv_scan = (ImageView) findViewById(R.id.problem_fault_scan);
        iv_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.problem_fault_scan:
                Intent modelIntent = new Intent(ProblemFaultActivity.this, CaptureActivity.class);
                modelIntent.putExtra("TYPE", 1);
                // Request code 0 routes the scanner's "codedContent" result into the plate field
                // in onActivityResult.
                startActivityForResult(modelIntent, 0);
                break;
            case R.id.problem_fault_photo:
                showPhotoDialog(ProblemFaultActivity.this);
                break;
            case R.id.problem_fault_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 拍照弹窗
     *
     * @param activity
     */
    @Override
    protected void showPhotoDialog(BaseActivity activity) {
        // Anchors the dialog at the bottom and stretches it to the full width of the default
        // display.
        PhotoDialog photoDialog = new PhotoDialog(activity, R.style.photoDialogStyle);
        Window dialogWindow = photoDialog.getWindow();
        WindowManager m = getWindowManager();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialogWindow.setAttributes(p);
        photoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is one step of a photo or scan flow. For example, a RESULT_CAMERA_ONLY
        // result starts a 200x200 crop into getCropUri, and the crop result comes back under
        // RESULT_CAMERA_CROP_PATH_RESULT.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // Assumes the scanner always returns an Intent with an OK result.
                    edt_plate.setText(data.getStringExtra("codedContent"));
                }
                break;
            case RESULT_CAMERA_ONLY:
                if (resultCode == RESULT_OK) {
                    BitmapUtil.cropImage(getImgUri(), 200, 200, RESULT_CAMERA_CROP_PATH_RESULT,ProblemFaultActivity.this, getCropUri());
                }
                break;
            case RESULT_CAMERA_CROP_PATH_RESULT:
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = null;
                    // Reads the cropped image back from the crop file; try-with-resources closes
                    // the stream. On an IOException the bitmap stays null, so nothing is shown or
                    // uploaded.
                    try (InputStream in = getContentResolver().openInputStream(getCropUri())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        // The file is saved before the task starts so that the upload reads the
                        // new image rather than a previous one.
                        FileUtils.saveBitmapFile(bitmap,tempFile);
                        iv_photo.setImageBitmap(bitmap);
                        new LoadTask(tempFile).execute();
                    }
                }
                break;
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    setBtmp(data);
                }
                break;
            // The gallery and cut cases check only for non-null data, not resultCode; a cancel
            // that returns no Intent is skipped.
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    // Asks for a 200-pixel crop of the picked image; its result arrives under
                    // PHOTO_REQUEST_CUT and goes through setBtmp.
                    BitmapUtil.startPhotoZoom(data.getData(), 200, ProblemFaultActivity.this,PHOTO_REQUEST_CUT);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    setBtmp(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the bitmap carried in the "data" extra. If it is absent, there is no preview, no save
     * and no upload.
     */
    private void setBtmp(Intent data){
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap != null) {
            iv_photo.setImageBitmap(bitmap);
            FileUtils.saveBitmapFile(bitmap,tempFile);
            new LoadTask(tempFile).execute();
        }
    }

    /**
     * The camera and crop files use fixed names shared by all users, unlike tempFile, and are
     * overwritten on each use.
     */
    private Uri getImgUri() {
        String path = FileUtils.getSDCardPath();
        File imgFile = new File(path + "temp.jpg");
        return Uri.fromFile(imgFile);
    }

    private Uri getCropUri() {
        File cropFile = new File(FileUtils.getSDCardPath() + "temp_crop.jpg");
        return Uri.fromFile(cropFile);
    }

    /**
     * Empty fields are sent as "" rather than left unset. The image URL is "" until an upload has
     * returned, so a report submitted before LoadTask finishes carries no image.
     */
    private ProblemSub getSub(){
        ProblemSub problemSub = new ProblemSub();
        if (!TextUtils.isEmpty(edt_plate.getText().toString())){
            problemSub.setDevicenum(edt_plate.getText().toString());
        }else {
            problemSub.setDevicenum("");
        }
        if (!TextUtils.isEmpty(edt_problem.getText().toString())){
            problemSub.setContent(edt_problem.getText().toString());
        }else {
            problemSub.setContent("");
        }
        problemSub.setUid(MyApplication.getInstance().getUserData().getUid());
        problemSub.setId("5"); // 故障问题id为5
        problemSub.setHitch(getHitch());
        if (!TextUtils.isEmpty(problemImgUrl)) {
            problemSub.setImgurl(problemImgUrl);
        }else {
            problemSub.setImgurl("");
        }
        return problemSub;
    }

    /**
     * 故障问题内容拼接
     * @return 返回服务器
     */
    private String getHitch(){
        // Every label is followed by a comma, so ["A", "B"] gives "A,B," and an empty selection
        // gives "".
        StringBuilder hitch = new StringBuilder();
        for (String selectItem : selector) {
            hitch.append(selectItem).append(",");
        }
        return hitch.toString();
    }

    /**
     * One task per photo. Each run overwrites problemImgUrl, so if two uploads overlap, the one
     * that finishes last wins. Nothing runs after the upload, so the UI gives no sign that it
     * finished.
     */
    class LoadTask extends AsyncTask<Void, Void,Void>{
        private File file;
        public LoadTask(File file){
            super();
            this.file = file;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            problemImgUrl = HttpFileUpload.uploadFile(file, ProblemFaultActivity.this);
            return null;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Without a logged-in uid, only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            ToastUtil.toast(this, "请先登录");
            return;
        }else if (getSub().getHitch().contains("其他问题")&&TextUtils.isEmpty(edt_problem.getText())){
            ToastUtil.toast(this,"请补充其它问题的描述");
            return;
        }
        // OkHttp invokes these callbacks on a background thread, which is why the result helpers
        // post their UI work with runOnUiThread.
        new HttpProblemSubmit(getSub()).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(ProblemFaultActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    // The body is read once as a string; a second read would fail.
                    String result = response.body().string();
                    paraseSubResult(result);
                }
            }
        });
    }

    /**
     * 解析提交后的结果
     * @param result
     */
    private void paraseSubResult(String result) {
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("status")) {
                    // On success the screen closes. A false status is shown only when a "code" is
                    // present. A missing status shows nothing; JSON that fails to parse shows the
                    // connection error.
                    if (object.getBoolean("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toast(ProblemFaultActivity.this,"提交成功");
                                finish();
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
                netFailed(ProblemFaultActivity.this);
            }
        }
    }


    private void initData() {
        // Fetches the grid labels with the fixed arguments "44" and "1"; the grid stays empty
        // until this succeeds.
        new HttpProblemOpenClock("44","1").Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(ProblemFaultActivity.this);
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
    public void pareseRsult(String result){
        // A parse failure here is only logged, with no toast, so the grid simply stays empty.
        if (result!=null) {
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
        // If status is true and data is present, the labels are parsed. If status is false, the
        // "code" value is shown as a toast. If status is missing, nothing happens.
        if (!object.isNull("status")){
            if (object.getBoolean("status")){
                if (!object.isNull("data")){
                    String data = object.getString("data");
                    paraseData(data);

                }
            }else {
                if (!object.isNull("code")){
                    String errorCode = object.getString("code");
                    failed(errorCode);
                }
            }
        }
    }

    /**
     * 处理json的data字段
     * @param data
     * @throws JSONException
     */
    private void paraseData(String data) throws JSONException{
        // The "data" value is itself JSON text, and its "content" field is a JSON array of label
        // strings that Gson decodes.
        if(!TextUtils.isEmpty(data)){
            JSONObject dataJson = new JSONObject(data);
            if (!dataJson.isNull("content")){
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // a list of String.
                Type founderListType = new TypeToken<ArrayList<String>>(){}.getType();
                List<String> stringList = gson.fromJson(dataJson.getString("content"), founderListType);
                show(stringList);

            }

        }
    }
    /**
     * 获取服务器返回失败的结果
     *
     * @param errorCode 错误码
     */
    private void failed(String errorCode) {
        // Maps the server error code to a message through ToastUtil on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(ProblemFaultActivity.this, errorCode);
            }
        });

    }
    /**
     *将数据传给adapter显示
     *
     * @param content
     */
    private void show(final List<String> content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProblem(content);
            }
        });

    }

    /**
     * Each call builds a new adapter that replaces the previous one; selector is not cleared here.
     */
    private void showProblem(List<String> problems){
        adapter = new GridAdapter(problems, ProblemFaultActivity.this);
        gridView.setAdapter(adapter);
    }

}
