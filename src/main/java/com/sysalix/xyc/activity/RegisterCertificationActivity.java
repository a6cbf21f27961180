/*
 * Collects a real name, a school, an ID number and two photos (ID card and student card) for
 * certification, submits them, and routes the user by the server's registration status. onCreate
 * wires the views and text watchers, then initData either shows a passed-in reason, uses a
 * passed-in user, or fetches the reason from the server. Photos come back through
 * onActivityResult, are saved to per-uid files, and are uploaded by LoadTask, which fills identUrl
 * or studentUrl. The next button is enabled only while isQualification holds. next() posts the
 * UserData, pareseData stores the returned user, and toNext picks the dialog or the deposit step;
 * network callbacks post UI work with runOnUiThread.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.ResonDialog;
import com.sysalix.xyc.entity.CertificationReson;
import com.sysalix.xyc.entity.School;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpCertification;
import com.sysalix.xyc.http.HttpFileUpload;
import com.sysalix.xyc.http.HttpRealAbout;
import com.sysalix.xyc.util.BitmapUtil;
import com.sysalix.xyc.util.FileUtils;
import com.sysalix.xyc.util.JsonUtils;
import com.sysalix.xyc.util.SharePrefrenceUtil;
import com.sysalix.xyc.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCertificationActivity extends BaseActivity {
    private EditText edt_realname;
    private TextView tv_school;
    private EditText edt_identnum;
    private ImageView img_ident;
    private ImageView img_student;
    private Button btn_next;
    private View identView;
    private View studentView;

    /**
     * Which photo the pending camera, gallery or crop result belongs to: 0 is the ID card and any
     * other value is the student card. It is set in onClick before the photo dialog opens and read
     * when the result arrives.
     */
    private int photoType;
    private UserData user;
    /**
     * Request code for a camera result whose thumbnail comes back in the intent's "data" extra,
     * handled by setBtmp.
     */
    private final int TAKE_PICTURE = 1;
    private Bitmap btmpIdent;
    private Bitmap btmpStudent;
    /**
     * Set only when a school is picked from SchoolListActivity. When it is present, next() sends
     * its id instead of the displayed school text.
     */
    private School school;
    /**
     * Remote URLs of the uploaded photos. They are empty until LoadTask uploads a photo or
     * initData takes an existing URL from the user, and isQualification requires both.
     */
    private String identUrl;
    private String studentUrl;

    /**
     * Request codes for the gallery and crop flows. Their results land in onActivityResult next to
     * request code 0 (school list) and TAKE_PICTURE.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int RESULT_CAMERA_ONLY = 100;
    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;
    /**
     * Local copies of the chosen photos, named by the current uid, so each upload reads a stable
     * file. schoolFile holds the student-card photo.
     */
    private File schoolFile;
    private File identFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_certification, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        // initView must run before textChangeListener and initData, because both use the view
        // fields it assigns.
        setContent(contentView);
        initView();
        textChangeListener();
        initData();
        // The photo files are built after initData and are only used once an activity result
        // arrives. They need a uid from the application's user data at creation time.
        schoolFile = new File(FileUtils.getSDCardPath() + MyApplication.getInstance().getUserData().getUid() + "shool.jpg");
        identFile = new File(FileUtils.getSDCardPath() + MyApplication.getInstance().getUserData().getUid() + "ident.jpg");

    }

    /**
     * Picks the working user in three ways. With a "RESON" extra, it takes the application user
     * and shows the reason at once. With a "USER" extra, it uses that user as is. With neither, it
     * falls back to the application user and asks the server for the reason. Whichever user
     * results is then used to prefill any non-empty fields and existing photo URLs.
     */
    private void initData() {
        Intent intent = getIntent();
        CertificationReson reson = (CertificationReson) intent.getSerializableExtra("RESON");
        if (reson != null) {
            this.user = MyApplication.getInstance().user;
            showReson(reson);
        } else {
            this.user = (UserData) intent.getSerializableExtra("USER");
            if (this.user == null) {
                this.user = MyApplication.getInstance().user;
                getReson();
            }
        }
        if (!TextUtils.isEmpty(user.getSurename())) {
            edt_realname.setText(user.getSurename());
        }
        if (!TextUtils.isEmpty(user.getSchool())) {
            tv_school.setText(user.getSchool());
        }
        if (!TextUtils.isEmpty(user.getIdnumber())) {
            edt_identnum.setText(user.getIdnumber());
        }
        if (!TextUtils.isEmpty(user.getAuthentication())) {
            setAuthencation();
        }
        if (!TextUtils.isEmpty(user.getStudentidcard())) {
            setStudenticard();
        }
    }

    /**
     * Loads the already uploaded ID photo and records its URL in identUrl, so a returning user
     * passes isQualification without uploading again. The listener returns false in both
     * callbacks, which leaves Glide's normal handling in place. onLoadFailed is called directly on
     * the target returned by into(), which sets the example drawable on the view straight away.
     */
    private void setAuthencation() {
//        画像
        Glide.with(this).load(user.getAuthentication()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(img_ident).onLoadFailed(getResources().getDrawable(R.mipmap.register_example_ident));
        identUrl = user.getAuthentication();
    }

    /**
     * Same as setAuthencation, but for the student card image and studentUrl.
     */
    private void setStudenticard() {
        Glide.with(this).load(user.getStudentidcard()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(img_student).onLoadFailed(getResources().getDrawable(R.mipmap.register_example_student));
        studentUrl = user.getStudentidcard();
    }


    /**
     * Runs only when the application user has a uid. Network failures are ignored, so the screen
     * simply stays editable. The response is parsed on OkHttp's callback thread, and bad JSON is
     * only printed.
     */
    private void getReson() {
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            HttpRealAbout http = new HttpRealAbout(MyApplication.getInstance().getUserData().getUid(), null);
            http.Request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        pareseReson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * On a true "status", the "data" member is read through JsonUtils and, if non-empty, mapped
     * with Gson to a CertificationReson, which is then shown on the UI thread. On a false status,
     * a non-null "code" is passed to failed() for a toast. getBoolean throws if "status" is
     * missing, and getReson's catch only prints that.
     */
    private void pareseReson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getBoolean("status")) {
            Gson gson = new Gson();
            String data = JsonUtils.pareseJson(jsonObject, "data");
            if (!TextUtils.isEmpty(data)) {
                CertificationReson reson = gson.fromJson(data, CertificationReson.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReson(reson);
                    }
                });

            }
        } else {
            if (!jsonObject.isNull("code")) {
                String code = jsonObject.getString("code");
                failed(code);
            }
        }
    }


    /**
     * Status "3" opens the reason dialog with the log text and type. Any other non-empty status
     * starts RegisterDepositActivity with no extras, and an empty status does nothing. The work is
     * posted with runOnUiThread, so it is safe to call from network threads.
     */
    private void showReson(CertificationReson reson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(reson.getStatus())) {
                    if (reson.getStatus().equals("3")) {
                        showResonDialog(reson.getLog(), reson.getType());
                    } else {
                        startActivity(new Intent(RegisterCertificationActivity.this, RegisterDepositActivity.class));
                    }
                }
            }
        });
    }

    /**
     * The dialog window width is set to the full display width before it is shown.
     */
    private void showResonDialog(String reson, int type) {
        ResonDialog dialog = new ResonDialog(this, R.style.photoDialogStyle, reson, type);
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display = windowManager.getDefaultDisplay();
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.title_register);
        titleBar.setBacVis(View.VISIBLE);
        edt_realname = (EditText) findViewById(R.id.certifaction_edt_name);
        tv_school = (TextView) findViewById(R.id.certifaction_text_school);
        tv_school.setOnClickListener(this);
        edt_identnum = (EditText) findViewById(R.id.certifaction_edt_num);
        btn_next = (Button) findViewById(R.id.certifaction_btn_next);
        // The button starts disabled and only the text watchers, the school result and
        // setQualification turn it on.
        btn_next.setEnabled(false);
        btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
        img_ident = (ImageView) findViewById(R.id.certifaction_img_identifaction);
        img_student = (ImageView) findViewById(R.id.certifaction_img_studentfaction);
        identView = findViewById(R.id.certifaction_layout_identifactionphoto);
        identView.setOnClickListener(this);
        studentView = findViewById(R.id.certifaction_layout_studentphoto);
        studentView.setOnClickListener(this);
    }

    /**
     * Each watcher recomputes the enable state after every edit, because the button depends on all
     * five inputs and not just the field being edited.
     */
    private void textChangeListener() {
        edt_realname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isQualification()) {
                    btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
                    btn_next.setEnabled(false);
                }
            }
        });


        edt_identnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isQualification()) {
                    btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
                    btn_next.setEnabled(false);
                }
                // IDs are capped at 18 characters. For example, pasting 20 characters truncates
                // them to the first 18. The setText inside edtLength fires this watcher again, but
                // at length 18 no second truncation happens.
                if (!TextUtils.isEmpty(edt_identnum.getText().toString())) {
                    edtLength(edt_identnum, 18);
                }
            }
        });
    }

    /**
     * Cuts the text to the first `length` characters and moves the cursor to the end, because
     * setText would otherwise leave the cursor at the start. Text already within the limit is left
     * untouched.
     */
    public void edtLength(EditText edt, int length) {
        if (edt.getText().length() > length) {
            String strName = edt.getText().toString().substring(0, length);
            edt.setText(strName);
            edt.setSelection(edt.getText().length());
        }
    }

    /**
     * The isEmpty checks reject empty text and null URLs. The trim checks also reject
     * whitespace-only input, so a name of "  " keeps the button disabled.
     */
    private boolean isQualification() {
        return !TextUtils.isEmpty(edt_realname.getText().toString())
                && !TextUtils.isEmpty(tv_school.getText().toString())
                && !TextUtils.isEmpty(edt_identnum.getText().toString())
                && !TextUtils.isEmpty(identUrl)
                && !TextUtils.isEmpty(studentUrl)
                && !edt_realname.getText().toString().trim().equals("")
                && !tv_school.getText().toString().trim().equals("")
                && !edt_identnum.getText().toString().trim().equals("");
    }

    /**
     * Does nothing when no working user exists. It refuses to submit, with a re-login toast, if
     * the application user lacks a uid or username. It then copies the identity, the form fields
     * and both photo URLs into the working user before posting it with HttpCertification.
     */
    private void next() {
        if (user != null) {
            if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())
                    || TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUsername())) {
                ToastUtil.toast(RegisterCertificationActivity.this, "用户信息丢失，请重新登录");
                return;
            }
            user.setUsername(MyApplication.getInstance().getUserData().getUsername());
            user.setUid(MyApplication.getInstance().getUserData().getUid());
            user.setSurename(edt_realname.getText().toString());
            if (school != null) {
                user.setSchool(school.getId());
            } else {
                // With no school picked from the list, the shown text is sent. This may be the
                // school name prefilled from the user rather than an id.
                user.setSchool("" + tv_school.getText().toString());
            }

            user.setIdnumber(edt_identnum.getText().toString());
            user.setAuthentication(identUrl);
            user.setStudentidcard(studentUrl);
            HttpCertification http = new HttpCertification(user);
            http.request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    netFailed(RegisterCertificationActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    // This runs on OkHttp's callback thread, so pareseResult and everything below
                    // it must post UI changes themselves.
                    pareseResult(body);
                }
            });
        }
    }


    /**
     * A null body is ignored, and malformed JSON is only printed, so the user sees nothing in
     * either case.
     */
    public void pareseResult(String result) {
        if (result == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            pareseData(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local `user` shadows the field: the server's UserData is stored in the application and
     * in preferences under "USER", and only used to choose the next step. A missing "status" does
     * nothing. A true status without "UserData" also does nothing. A false status with a "code"
     * shows the failure toast.
     */
    private void pareseData(JSONObject json) throws JSONException {
        UserData user;
        if (!json.isNull("status")) {
            if (json.getBoolean("status")) {
                if (!json.isNull("UserData")) {
                    String data = json.getString("UserData");
                    Gson gson = new Gson();
                    user = gson.fromJson(data, UserData.class);
                    if (user != null) {
                        MyApplication.getInstance().setUser(user);
                        SharePrefrenceUtil.saveUser(this, user, "USER");
                    }
                    toNext(user);
                }
            } else {
                if (!json.isNull("code")) {
                    String code = json.getString("code");
                    failed(code);
                }
            }
        }
    }

    /**
     * The toast is posted to the UI thread because callers run on network threads.
     */
    private void failed(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(RegisterCertificationActivity.this, code);
            }
        });

    }

    /**
     * regStatus is parsed as a decimal integer. 0 (review failed) and 1 (under review) become a
     * status "3" reason so they show the dialog rather than moving on. 2 and 3 go to the deposit
     * step. No user, or a regStatus that is not a number, shows the system error.
     */
    private void toNext(final UserData user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int regStatus = -1;
                try {
                    // Integer.parseInt(null) also throws NumberFormatException, so a null user or
                    // a null regStatus ends up in the catch. For example, "2" becomes 2 and
                    // reaches toDesposit, while "abc" stays -1.
                    regStatus = Integer.parseInt(user == null ? null : user.getRegStatus());
                } catch (NumberFormatException e) {
                    // regStatus stays -1, which the default case shows as a system error.
                }
                switch (regStatus) {
                    case 0://0为审核失败
                        CertificationReson resons = new CertificationReson();
                        resons.setStatus("3");
                        resons.setLog("资料审核失败，请重新上传资料...");
                        resons.setType(0);
                        // showReson posts again to the UI thread; here that only delays the dialog
                        // to the next message.
                        showReson(resons);
                        break;
                    case 1://1为审核中
                        CertificationReson reson = new CertificationReson();
                        reson.setStatus("3");
                        reson.setLog("资料审核中请耐心等待...");
                        reson.setType(1);
                        showReson(reson);
                        break;
                    case 2:
                    case 3:
                        toDesposit();
                        break;
                    default:
                        ToastUtil.toast(RegisterCertificationActivity.this, "系统错误...");
                        break;
                }

            }
        });

    }

    /**
     * Passes the field `user`, which holds what next() submitted, not the UserData returned by the
     * server.
     */
    private void toDesposit() {
        Intent intent = new Intent(RegisterCertificationActivity.this, RegisterDepositActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER", user);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first so the base class still handles its own views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.certifaction_img_school:
            case R.id.certifaction_text_school:
                // Request code 0 is matched in onActivityResult, which reads the "SCHOOL" extra.
                startActivityForResult(new Intent(RegisterCertificationActivity.this, SchoolListActivity.class), 0);
                break;
            case R.id.certifaction_layout_identifactionphoto:
                // photoType must be set before the dialog, because the result handlers read it to
                // choose the file, the ImageView and which URL LoadTask fills.
                photoType = 0;
                showPhotoDialog(this);
                break;
            case R.id.certifaction_layout_studentphoto:
                photoType = 1;
                showPhotoDialog(this);
                break;
            case R.id.certifaction_btn_next:
                next();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // After a school is picked, the button state is recomputed here, because setting
                // the TextView text triggers no watcher.
                if (resultCode == RESULT_OK) {
                    school = (School) data.getSerializableExtra("SCHOOL");
                    if (school != null) {
                        tv_school.setText(school.getAcademyname());
                        if (isQualification()) {
                            btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
                            btn_next.setEnabled(true);
                        } else {
                            btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
                            btn_next.setEnabled(false);
                        }
                    }
                }
                break;
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    setBtmp(data);
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // The gallery result is checked by data only, not by resultCode. The picked image
                // is sent to a crop of size 200 that returns under PHOTO_REQUEST_CUT.
                if (data != null) {
                    BitmapUtil.startPhotoZoom(data.getData(), 200, this, PHOTO_REQUEST_CUT);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    setBtmp(data);
                }
                break;
            case RESULT_CAMERA_ONLY:
                if (resultCode == RESULT_OK) {
                    // The full camera image in temp.jpg is cropped to 200 by 200 into
                    // temp_crop.jpg, and the result comes back under
                    // RESULT_CAMERA_CROP_PATH_RESULT.
                    BitmapUtil.cropImage(getImgUri(), 200, 200, RESULT_CAMERA_CROP_PATH_RESULT, this, getCropUri());
                }
                break;
            case RESULT_CAMERA_CROP_PATH_RESULT:
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = null;
                    // The cropped image is read from the crop file rather than from the intent.
                    // try-with-resources closes the stream. On an IOException the bitmap stays
                    // null and nothing changes.
                    try (InputStream in = getContentResolver().openInputStream(getCropUri())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        if (photoType == 0) {
                            FileUtils.saveBitmapFile(bitmap, identFile);
                            img_ident.setImageBitmap(bitmap);
                            new LoadTask(photoType, identFile).execute();
                        } else {
                            FileUtils.saveBitmapFile(bitmap, schoolFile);
                            img_student.setImageBitmap(bitmap);
                            new LoadTask(photoType, schoolFile).execute();
                        }
                    }
                }
                break;
        }

    }

    /**
     * Reads the bitmap from the "data" extra and does nothing if it is absent. It saves the bitmap
     * to the file for the current photoType, shows it, and starts an upload of that file.
     */
    private void setBtmp(Intent data) {
        Bitmap btmp = data.getParcelableExtra("data");
        if (btmp != null) {
            if (photoType == 0) {
                FileUtils.saveBitmapFile(btmp, identFile);
                img_ident.setImageBitmap(btmp);
                new LoadTask(photoType, identFile).execute();
            } else {
                FileUtils.saveBitmapFile(btmp, schoolFile);
                img_student.setImageBitmap(btmp);
                new LoadTask(photoType, schoolFile).execute();
            }
        }
    }

    /**
     * Both temp paths are fixed names under the SD card path, so each capture and crop overwrites
     * the previous one.
     */
    private Uri getImgUri() {
        String path = FileUtils.getSDCardPath();
        File file = new File(path + "temp.jpg");
        return Uri.fromFile(file);
    }

    private Uri getCropUri() {
        File cropFile = new File(FileUtils.getSDCardPath() + "temp_crop.jpg");
        return Uri.fromFile(cropFile);
    }

    /**
     * Posts the button-state recompute to the UI thread, because LoadTask calls this from its
     * background thread.
     */
    private void setQualification() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isQualification()) {
                    btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
                    btn_next.setEnabled(false);
                }
            }
        });
    }

    /**
     * The type and file are captured at construction, so a later change to photoType cannot
     * redirect an upload that is already running. doInBackground writes the URL field from the
     * worker thread and then posts the recompute. If uploadFile returns null or empty,
     * isQualification stays false.
     */
    class LoadTask extends AsyncTask<Void, Void, Void> {
        private int type;
        private File file;

        public LoadTask(int type, File file) {
            this.type = type;
            this.file = file;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (type == 0) {
                identUrl = HttpFileUpload.uploadFile(file, RegisterCertificationActivity.this);
                setQualification();
            } else {
                studentUrl = HttpFileUpload.uploadFile(file, RegisterCertificationActivity.this);
                setQualification();
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (btmpStudent != null) {
            btmpStudent.recycle();
        }
        if (btmpIdent != null) {
            btmpIdent.recycle();
        }
    }
}
