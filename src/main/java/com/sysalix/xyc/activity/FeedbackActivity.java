/*
 * Lets a logged-in user send feedback made of a plate or device number, a text description and an
 * optional photo. The plate can be typed, or filled from a scan whose result returns to
 * onActivityResult under request code 0. Photos arrive through camera, gallery or crop results;
 * each one is shown, saved to tempFile and uploaded by LoadTask in the background. The upload's
 * URL is stored in problemImgUrl, which getSub reads when submit builds the request, so a photo
 * goes with the feedback only if its upload has finished first. Server replies are parsed off the
 * UI thread and shown as toasts through runOnUiThread.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.PhotoDialog;
import com.sysalix.xyc.entity.ProblemSub;
import com.sysalix.xyc.http.HttpFileUpload;
import com.sysalix.xyc.http.HttpProblemSubmit;
import com.sysalix.xyc.scan.zxing.android.CaptureActivity;
import com.sysalix.xyc.util.BitmapUtil;
import com.sysalix.xyc.util.FileUtils;
import com.sysalix.xyc.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {
	
	private EditText edt_plate;//车牌号
	private EditText edt_problem;//问题描述
	private TextView tv_explain;//车牌号说明
	/**
	 * Written by LoadTask on a background thread and read by getSub on the UI thread, hence
	 * volatile; it is null until an upload has returned.
	 */
	private volatile String problemImgUrl;//问题图片地址
	private ImageView iv_photo;
	private ImageView iv_scan;//二维码扫描
		
	
	private final int TAKE_PICTURE = 1;// 相机
	private static final int RESULT_CAMERA_ONLY = 100;
	private static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * The same per-user path is reused for every photo, so each new picture is written to and
	 * uploaded from one file.
	 */
	private File tempFile;// 问题图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_problemfault, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		
		setContent(contentView);
		
		initView();
		
		// The name is the user's uid followed by problem.jpg, so this reads user data at creation
		// and must run after initView has set up the views.
		tempFile = new File(FileUtils.getSDCardPath() + MyApplication.getInstance().getUserData().getUid() + "problem.jpg");
						
	}
	
	
	private void initView(){
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleBar.setBacVis(View.VISIBLE);
		titleBar.setTitle(R.string.problem);
		

		edt_plate = (EditText) findViewById(R.id.problem_fault_plate);
		edt_problem=(EditText) findViewById(R.id.problem_fault_problem);

		
		tv_explain = (TextView) findViewById(R.id.problem_fault_plateexplain);
		tv_explain.setText("您的问题我们的客服会尽快帮你解答");
		
		findViewById(R.id.problem_fault_gridviewexplain).setVisibility(View.GONE);
		findViewById(R.id.problem_fault_gridview).setVisibility(View.GONE);
		
		
		
		iv_photo = (ImageView) findViewById(R.id.problem_fault_photo);
		iv_photo.setOnClickListener(this);
		
		iv_scan = (ImageView) findViewById(R.id.problem_fault_scan);
		iv_scan.setOnClickListener(this);
		
	}
	
	
	
	
	/**
	 * Empty text fields become empty strings, the id is fixed at 8 and hitch is always empty. If
	 * the photo upload has not finished, problemImgUrl is still null and imgurl is sent as an
	 * empty string.
	 */
	private ProblemSub getSub() {
		
		ProblemSub sub = new ProblemSub();
		if (!TextUtils.isEmpty(edt_plate.getText().toString())) {
			sub.setDevicenum(edt_plate.getText().toString());
		} else {
			sub.setDevicenum("");
		}

		if (!TextUtils.isEmpty(edt_problem.getText().toString())) {
			sub.setContent(edt_problem.getText().toString());
		} else {
			sub.setContent("");
		}
		sub.setUid(MyApplication.getInstance().getUserData().getUid());
		sub.setId("8");
		sub.setHitch("");
		sub.setImgurl(TextUtils.isEmpty(problemImgUrl) ? "" : problemImgUrl);
		return sub;
	}
	
	@Override
	public void onClick(View view) {
		
		super.onClick(view);

		switch (view.getId()) {
		
		case R.id.problem_fault_scan:
			
			Intent intent = new Intent(FeedbackActivity.this,
					CaptureActivity.class);
			// The scanner gets TYPE 1; its result comes back under request code 0, where
			// codedContent is copied into the plate field.
			intent.putExtra("TYPE", 1);
			startActivityForResult(intent, 0);
			
			break;
			
		case R.id.problem_fault_photo:
			showPhotoDialog(FeedbackActivity.this);
			break;
			
			
		case R.id.problem_fault_submit:
			submit();
			break;
			
		}
		
	}
	
	
	@Override
	protected void showPhotoDialog(BaseActivity context){
		PhotoDialog dialog = new PhotoDialog(context, R.style.photoDialogStyle);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = m.getDefaultDisplay();
		
		// Widens the dialog to the full display width; with bottom gravity it appears as a sheet
		// along the bottom edge.
		lp.width = d.getWidth();
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		//扫描二维码
		case 0:
			if (resultCode == RESULT_OK) {
				// 显示扫描到的内容
				edt_plate.setText(data.getStringExtra("codedContent"));
			}
			break;
			
			
			
			
			/**
			 * 相册/照相
			 */
			//照相
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				setBtmp(data);
			}
			break;

		// 相册
		case PHOTO_REQUEST_GALLERY:
			// 调用相册
			if (data != null){
				Uri uri = data.getData();
				// The picked image goes to a 200 crop whose result comes back as PHOTO_REQUEST_CUT
				// and is handled by setBtmp.
				BitmapUtil.startPhotoZoom(uri, 200, FeedbackActivity.this, PHOTO_REQUEST_CUT);
			}
			break;
			// 裁剪
		case PHOTO_REQUEST_CUT:
			// 成功剪切图片
			if (data != null) {
				// 展现图片
				setBtmp(data);
			}
			break;

		// The image at getImgUri (temp.jpg) is cropped to 200 by 200 into getCropUri
		// (temp_crop.jpg), and the crop returns as RESULT_CAMERA_CROP_PATH_RESULT.
		case RESULT_CAMERA_ONLY:
			// 成功获取拍摄图片
			if (resultCode == RESULT_OK) {
				// 裁剪拍摄的图片
				BitmapUtil.cropImage(getImgUri(), 200, 200, RESULT_CAMERA_CROP_PATH_RESULT, FeedbackActivity.this, getCropUri());
			}
			break;
		case RESULT_CAMERA_CROP_PATH_RESULT:
			// 成功裁剪
			if (resultCode == RESULT_OK) {
				Bitmap bmp = null;
				// This path reads the crop back from temp_crop.jpg instead of the intent. If
				// opening or decoding fails, bmp stays null and nothing is shown, saved or
				// uploaded.
				try (InputStream in = getContentResolver().openInputStream(getCropUri())) {
					bmp = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					FileUtils.saveBitmapFile(bmp, tempFile);
					iv_photo.setImageBitmap(bmp);
					new LoadTask(tempFile).execute();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles results that carry the image as a bitmap in the data extra. A missing bitmap is
	 * ignored, which leaves the previous photo and problemImgUrl unchanged.
	 */
	private void setBtmp(Intent data) {
		Bitmap btmp = data.getParcelableExtra("data");
		if (btmp != null) {

			// 展现图片
			iv_photo.setImageBitmap(btmp);
			// 保存图片
			FileUtils.saveBitmapFile(btmp, tempFile);

			new LoadTask(tempFile).execute();
		}
	}
	
	/**
	 * Uploads one file off the UI thread. Each finished upload overwrites problemImgUrl, so the
	 * last upload to complete decides the URL that is submitted.
	 */
	class LoadTask extends AsyncTask<Void, Void, Void> {

		private File file;

		public LoadTask(File file) {
			this.file = file;
		}

		@Override
		protected Void doInBackground(Void... params) {
			problemImgUrl = HttpFileUpload.uploadFile(file,
					FeedbackActivity.this);
			return null;
		}
	}
	
	/**
	 * 拍照图片的Uri
	 * 
	 * @return
	 */
	private Uri getImgUri() {
		String strMyImagePath = FileUtils.getSDCardPath();
		File imageFile = new File(strMyImagePath + "temp.jpg");
		return Uri.fromFile(imageFile);
	}

	private Uri getCropUri() {
		File imageFile = new File(FileUtils.getSDCardPath() + "temp_crop.jpg");
		return Uri.fromFile(imageFile);
	}
	
	//提交客户反馈
	private void submit(){
		//判断是否登录
		if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
			ToastUtil.toast(this, "请先登录");
		}else{
			// The callbacks run on OkHttp's background thread, which is why paraseSubResult posts
			// its toasts through runOnUiThread.
			new HttpProblemSubmit(getSub()).request(new Callback() {
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String result = response.body().string();
					paraseSubResult(result);
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					netFailed(FeedbackActivity.this);
				}
			});
			
		}
		
	}
	
	
	/**
	 * A null result, a missing status, or a false status without a code shows nothing; malformed
	 * JSON shows the connection error.
	 */
	private void paraseSubResult(String result){
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				if (!json.isNull("status")) {
					// A true status toasts success. A false status that has a code passes that
					// code to failed, which shows it through ToastUtil.isRegisterSuccess on the UI
					// thread.
					if (json.getBoolean("status")) {
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								ToastUtil.toast(FeedbackActivity.this, "提交成功");
							}
							
						});
						
					} else {
						if (!json.isNull("code")) {
							String code = json.getString("code");
							failed(code);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				netFailed(FeedbackActivity.this);
			}
		}
	}
	/**
	 * 提交失败提示
	 */
	private void failed(final String code) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.isRegisterSuccess(FeedbackActivity.this, code);
				
			}
		});
	}
	
	
}
