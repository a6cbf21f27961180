/*
 * Shows the signed-in user's profile rows from the application-wide UserData and lets the user
 * replace the head image. Tapping the head row opens the photo dialog, and the camera, gallery and
 * crop results come back through onActivityResult. That method shows a rounded bitmap at once,
 * writes the image to tempFile and starts a LoadTask. LoadTask uploads the file off the main
 * thread, leaves the returned address in headUrl and signals the handler. The handler writes the
 * address into UserData and sends the profile update through request, and a successful reply
 * replaces the application's user and saves it to preferences.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpFileUpload;
import com.sysalix.xyc.http.HttpUserInfo;
import com.sysalix.xyc.util.BitmapUtil;
import com.sysalix.xyc.util.FileUtils;
import com.sysalix.xyc.util.SharePrefrenceUtil;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.view.ItemView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetailActivity extends BaseActivity{

    private ItemView item_head; //头像
    private ItemView item_name;//昵称
    private ItemView item_num; //手机号码
    private ItemView item_realname; //身份
    private ItemView item_school; //学校


    /**
     * Request codes dispatched in onActivityResult; they must stay distinct because each one
     * selects a different step of the head-image flow.
     */
    private final int TAKE_PICTURE = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    private static final int RESULT_CAMERA_ONLY = 100;
    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;

    private String fileName;
    /**
     * Written by LoadTask on a background thread and read by the handler after message 1; when it
     * is null or empty the handler sends no profile update.
     */
    private String headUrl;

    /**
     * Local copy of the newest head image, named from the user id plus "head.jpg" under the SD
     * card path; each new image overwrites it, and it is the file LoadTask uploads.
     */
    private File tempFile;//本地存放图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //生命周期初始化 Activty时期
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_userinfo, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        setContent(contentView);
        initView();
        initData();
        // Sets RESULT_OK up front, so the caller receives OK on return even if the head was never
        // changed.
        setResult(RESULT_OK);

        // Only the result paths in onActivityResult use tempFile, and they run after onCreate
        // returns, so creating it here after initData is early enough.
        tempFile = new File(FileUtils.getSDCardPath() + MyApplication.getInstance().getUserData().getUid() + "head.jpg");
    }

    /**
     * Sets up the title bar and the five rows; only the head row gets a click listener, so it is
     * the only row that reaches onClick.
     */
    private void initView(){
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.user_info);
        titleBar.setBacVis(View.VISIBLE);

        item_head = (ItemView)findViewById(R.id.user_item_head);
        item_head.setName(R.string.head);
        item_head.setMark(R.mipmap.default_head);
        item_head.setMarkPadding(8);
        item_head.setLineVis(View.GONE);

        item_head.setOnClickListener(this);

        item_name = (ItemView)findViewById(R.id.user_item_name);
        item_name.setName(R.string.nickname);
        item_name.setLineVis(View.GONE);

        item_num = (ItemView)findViewById(R.id.user_item_num);
        item_num.setName(R.string.phone_num);
        item_num.setLineVis(View.GONE);

        item_realname = (ItemView)findViewById(R.id.user_item_realname);
        item_realname.setName(R.string.certifaction);
        // The size and red colour are starting values; initData overwrites the colour whenever the
        // cached user has a uid.
        item_realname.setEplainSize(13);
        item_realname.setExplainColor(Color.RED);
        item_realname.setLineVis(View.GONE);

        item_school = (ItemView)findViewById(R.id.user_item_school);
        item_school.setName(R.string.certifaction_school);
        item_school.setEplainSize(13);
        item_school.setExplainColor(Color.RED);
        item_school.setLineVis(View.GONE);
    }


    /**
     * Fills the rows only when the cached user has a uid; with an empty uid the rows keep only
     * their names and the default head from initView. Each status flag picks both text and colour:
     * true gives "已认证" in button_color, false gives "未认证" in red_color.
     */
    private void initData() {
        UserData user = MyApplication.getInstance().getUserData();
        if (!TextUtils.isEmpty(user.getUid())) {
            loadHead();
            item_name.setExplain(user.getNickname());
            item_num.setExplain(user.getPhone());
            if (user.isSchoolStatus()) {
                item_school.setExplain("已认证");
                item_school.setExplainColor(getResources().getColor(R.color.button_color));
            } else {
                item_school.setExplain("未认证");
                item_school.setExplainColor(getResources().getColor(R.color.red_color));
            }
            if (user.isNameAudit()) {
                item_realname.setExplain("已认证");
                item_realname.setExplainColor(getResources().getColor(R.color.button_color));
            } else {
                item_realname.setExplain("未认证");
                item_realname.setExplainColor(getResources().getColor(R.color.red_color));

            }
        }
    }

    /**
     * Loads the cached header address into the head row's image, cropped to a circle; an empty
     * address leaves the default head that initView set.
     */
    private void loadHead() {
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getHeader())) {
            // The default head shows while loading and after a failed load.
            Drawable defaultHead = getResources().getDrawable(R.mipmap.default_head);
            Glide.with(this).load(MyApplication.getInstance().getUserData().getHeader()).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(defaultHead).error(defaultHead))
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still applies the error image or
                        // the loaded drawable to the target itself.
                        @Override//加载失败
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(item_head.getMark());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_item_head:
                //修改用户头像
                showPhotoDialog(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera result with a thumbnail in the extras; it goes straight to setBtmp without a
            // crop step.
            case TAKE_PICTURE:
                    if(resultCode == RESULT_OK) {
                        setBtmp(data);
                    }
                break;
            // Gallery pick: only the presence of data is checked, not resultCode, and the picked
            // Uri goes to a 200-size crop that returns as PHOTO_REQUEST_CUT.
            case PHOTO_REQUEST_GALLERY:
                if(data!=null) {
                    // 得到图片的全路径
                    BitmapUtil.startPhotoZoom(data.getData(),200,this,PHOTO_REQUEST_CUT);
                }
                break;
            // Crop result of the gallery path; setBtmp reads the cropped bitmap from the extras.
            case PHOTO_REQUEST_CUT:
                if(data!=null) {
                    setBtmp(data);
                }
                break;
            // Crops the image at getImgUri to 200 by 200, writing it to getCropUri; the crop
            // returns as RESULT_CAMERA_CROP_PATH_RESULT.
            case RESULT_CAMERA_ONLY:
                if(resultCode == RESULT_OK){
                    BitmapUtil.cropImage(getImgUri(),200,200,RESULT_CAMERA_CROP_PATH_RESULT,this,getCropUri());
                }
                break;
            // Reads the cropped file back through the content resolver. If opening or decoding
            // fails, bitmap stays null and neither the row nor tempFile changes. The
            // try-with-resources closes the stream either way.
            case RESULT_CAMERA_CROP_PATH_RESULT:
                if(resultCode == RESULT_OK){
                    Bitmap bitmap = null;
                    try (InputStream in = getContentResolver().openInputStream(getCropUri())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(bitmap!=null){
                        FileUtils.saveBitmapFile(bitmap,tempFile);
                        item_head.setMark(BitmapUtil.toRoundBitmap(bitmap));
                        new LoadTask(tempFile).execute();
                    }
                }
                break;
        }
    }


    /**
     * Shared by the camera-thumbnail and gallery-crop results. It takes the bitmap from the "data"
     * extra, shows it rounded and saves it to tempFile. The save must come before LoadTask starts,
     * because the task uploads that file. Missing extras or a missing bitmap leave everything
     * unchanged.
     */
    private void setBtmp(Intent data){
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                item_head.setMark(BitmapUtil.toRoundBitmap(photo));
                FileUtils.saveBitmapFile(photo,tempFile);
                new LoadTask(tempFile).execute();
            }
        }
    }
    /**
     * Fixed path, so each capture reuses and replaces the same temp.jpg.
     */
    private Uri getImgUri(){
       String path = FileUtils.getSDCardPath();
        File file = new File(path + "temp.jpg");
        return Uri.fromFile(file);
    }

    /**
     * Fixed path reused by each crop; the crop writes here and the crop result reads it back.
     */
    private Uri getCropUri()
    {
        File cropFile = new File(FileUtils.getSDCardPath() + "temp_crop.jpg");
        return Uri.fromFile(cropFile);
    }

    /**
     * Sends the whole cached UserData, which carries the new header. The progress bar shown here
     * is dismissed in both callbacks; onResponse parses the reply before dismissing it.
     */
    private void request(UserData userData){
        showBar(this);
        new HttpUserInfo(userData).request(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissBar(UserInfoDetailActivity.this);
                netFailed(UserInfoDetailActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                pareseData(result);
                dismissBar(UserInfoDetailActivity.this);
            }
        });
    }

    /**
     * Returns nothing itself: the upload result travels through the headUrl field and message 1 to
     * the handler, so the follow-up runs on the main thread.
     */
    class LoadTask extends  AsyncTask<Void,Void,Void>{
        private File file;
        public LoadTask(File file) {
            this.file = file;
        }

        @Override
        protected Void doInBackground(Void... params) {
            headUrl = HttpFileUpload.uploadFile(file,UserInfoDetailActivity.this);
            // Sent even when the upload gives no address; the handler filters that case out.
            handler.sendEmptyMessage(1);
            return null;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. Message 1 goes on
     * only when the user has a uid and headUrl is non-empty, and it stores the address in the
     * cached UserData before request sends it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())&&!TextUtils.isEmpty(headUrl)){
                        MyApplication.getInstance().getUserData().setHeader(headUrl);
                        request(MyApplication.getInstance().getUserData());
                    }
                    break;
            }

        }
    };


    /**
     * A null result is ignored, and text that is not valid JSON is logged and dropped, so the
     * cached user stays as it was.
     */
    public void pareseData(String result) {
        if(result!=null){
            try {
                JSONObject s = new JSONObject(result);
                pareseData(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing or null status does nothing. A true status with a non-null UserData replaces the
     * application's user and saves it under "USER". A false status with a code shows that code, so
     * {"status":false,"code":"x"} leads to failed("x").
     */
    private void pareseData(JSONObject s) throws JSONException {
        if(!s.isNull("status")){
            boolean status = s.getBoolean("status");
            if(status){
                if(!s.isNull("UserData")){
                    String data = s.getString("UserData");
                    Gson gson = new Gson();
                    UserData userData = gson.fromJson(data,UserData.class);
                    if(userData!=null){
                        MyApplication.getInstance().setUser(userData);
                        SharePrefrenceUtil.saveUser(this,userData,"USER");
                    }
                }

            }else {
                if(!s.isNull("code")){
                    String code = s.getString("code");
                    failed(code);
                }
            }
        }
    }

    /**
     * Uses runOnUiThread because it is called from the network callback, so the toast is shown on
     * the main thread.
     */
    private void failed(final String code){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(UserInfoDetailActivity.this,code);
            }
        });
    }

}
