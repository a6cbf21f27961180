/*
 * First registration screen: it collects a phone number, an SMS verification code, an optional
 * invite code and agreement to the service terms. Two text watchers and the checkbox click keep
 * the next button enabled only while phone and code are non-empty and the box is checked. The send
 * button validates the phone, requests a code through HttpVerifyCode, and on success starts a
 * Timer whose ticks reach the views through the Handler as a countdown label. The next button
 * checks lengths, posts HttpRegister, stores the returned user, then opens
 * RegisterCertificationActivity; the network callbacks hand UI work back through runOnUiThread.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.http.HttpRegister;
import com.sysalix.xyc.http.HttpVerifyCode;
import com.sysalix.xyc.util.SharePrefrenceUtil;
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
 *@类说明：	注册流程第一界面
 *
 */
public class RegisterAcitivty extends BaseActivity {
	private static String REGISTER_TYPE = "1";
	/**
	 * Handler message codes; TIME_CHANGE carries the seconds left in arg1, TIME_OVER ends the
	 * countdown.
	 */
	private static final int TIME_CHANGE=1;
	private static final int TIME_OVER=2;
	private Button btn_next;
	private Button btn_verify;
	private EditText edt_versify;
	private EditText edt_invite;
	private EditText edt_phone;
	private CheckBox cb_agree;
	/**
	 * Bound to the same view as btn_verify.
	 */
	private Button btnVerify;
	private Timer timer;
	/**
	 * Seconds left in the countdown, changed on the Timer thread and reset to 60 only when it
	 * reaches 0; startTime does not reset it, so a restarted timer continues from the current
	 * count.
	 */
	private int time=60;
	private String verifyCode;

	/**
	 * Created with the activity, so its messages run on the main thread and the Timer thread never
	 * touches views directly; TIME_OVER also cancels the timer so the reset happens once.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case TIME_CHANGE:
					btn_verify.setText(msg.arg1+"s");
					break;
				case TIME_OVER:
					btn_verify.setText("获取验证码");
					btn_verify.setEnabled(true);
					timer.cancel();
					break;
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		setContent(contentView);
		initView();
		textChangeListener();
	}
	private void initView() {
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleBar.setTitle(R.string.title_register);
		titleBar.setBacVis(View.VISIBLE);
		edt_phone = (EditText) findViewById(R.id.register_edt_phone);
		edt_versify= (EditText)findViewById(R.id.register_edt_verify);
		edt_invite = (EditText) findViewById(R.id.register_edt_invite);
		cb_agree = (CheckBox) findViewById(R.id.register_ck_contract);
		btn_next = (Button) findViewById(R.id.register_btn_next);
		btn_next.setEnabled(false);
		btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
		btnVerify=(Button)findViewById(R.id.register_btn_send);
		btn_verify = (Button) findViewById(R.id.register_btn_send);
		findViewById(R.id.register_service_explain).setOnClickListener(this);
	}
	/**
	 * Cuts the text to its first length characters and moves the cursor to the end, e.g. 12 typed
	 * digits become the first 11; setText fires the watchers again, but the text is then at the
	 * limit so nothing more is cut.
	 */
	public void edtLength(EditText edt, int length) {
		if(edt.getText().length()>length) {
			String strName = edt.getText().toString().substring(0, length);
			edt.setText(strName);
			edt.setSelection(edt.getText().length());
		}
	}
	//判断电话号码是否输入正确
	private boolean isVerify(){
		boolean isRight=true;
		// Requires exactly 11 characters, with no check on what they are; on failure it toasts and
		// returns false.
		if (TextUtils.isEmpty(edt_phone.getText().toString())||edt_phone.getText().toString().length()!=11){
			isRight=false;
			ToastUtil.toast(RegisterAcitivty.this, R.string.input_rightnum_hint);
		}
		return isRight;
	}
	/**
	 *
	 * @方法说明：	判断验证码是否正确
	 * @return boolean
	 */
	private boolean isVerifyCode(){
		boolean isRight=true;
		// Accepts 4 to 6 characters inclusive, e.g. "12345" passes and "123" fails with a toast.
		if (TextUtils.isEmpty(edt_versify.getText().toString()) || edt_versify.getText().toString().length()<4 || edt_versify.getText().toString().length()>6){
			isRight=false;
			ToastUtil.toast(RegisterAcitivty.this, R.string.input_rightcode_hint);
		}
		return isRight;
	}
	//判断是否具备下一步操作
	private boolean isQualification(){
		// Only checks for non-empty text and the checkbox; lengths are checked later by next().
		return !TextUtils.isEmpty(edt_phone.getText().toString())&&!TextUtils.isEmpty(edt_versify.getText().toString()) && cb_agree.isChecked();
	}
	//手机号和验证码输入框文字改变事件监听
	private void textChangeListener(){
		edt_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both watchers repeat this update because a change in either field can change
				// whether next is allowed.
				if (isQualification()){
					btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
					btn_next.setEnabled(true);
				}else {
					btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
					btn_next.setEnabled(false);
				}
				// Truncation comes after the enable update, so the extra watcher call from setText
				// recomputes the state on the cut text.
				if(!TextUtils.isEmpty(edt_phone.getText().toString())) {
					edtLength(edt_phone,11);
				}
			}
		});
		edt_versify.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isQualification()){
					btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
					btn_next.setEnabled(true);
				}else {
					btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
					btn_next.setEnabled(false);
				}
				if(!TextUtils.isEmpty(edt_versify.getText().toString())) {
					edtLength(edt_versify,6);
				}
			}
		});

	}
	/**
	 *
	 * @方法说明：	跳转下一步
	 */
	private void next() {
		// Short-circuits, so the code is checked only when the phone passes and at most one toast
		// appears.
		if (isVerify() && isVerifyCode()) {
			register();
		}
	}

	private void register(){
		final String userName = edt_phone.getText().toString();
		verifyCode = edt_versify.getText().toString();

		final String inviteCode = edt_invite.getText().toString();

		HttpRegister httpRegister = new HttpRegister(userName, verifyCode, inviteCode);

		// The callbacks can run off the main thread, which is why failure and navigation go
		// through runOnUiThread.
		httpRegister.request(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				netFailed(RegisterAcitivty.this);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException{
				if (response != null) {
					// The body can be read only once, so the whole string is taken here and handed
					// to the parser.
					String result = response.body().string();
					pareseRegister(result);
				}
			}
		});
	}
	/**
	 *
	 * @方法说明：	解析数据
	 * @param result
	 */
	public void pareseRegister(String result){
		// Malformed JSON is only printed; the user gets no message and stays on the screen.
		if (result !=null){
			try {
				JSONObject json = new JSONObject(result);
				pareseData(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 *
	 * @方法说明：	解析注册结果，成功则跳转下一步
	 * @param json
	 * @throws JSONException
	 */
	private void pareseData(JSONObject json) throws JSONException {
		// A missing status ends silently; a true status needs UserData and a false one needs code,
		// otherwise nothing happens.
		if (json.isNull("status")){
			return;
		}
		if (json.getBoolean("status")) {
			if (json.isNull("UserData")){
				return;
			}
			String data=json.getString("UserData");
			Gson gson=new Gson();
			// UserData arrives as a JSON string and is mapped by Gson, then cached in the
			// application object and saved under the key "USER" before navigation.
			final UserData user=gson.fromJson(data,UserData.class);
			if (user!=null){
				MyApplication.getInstance().setUser(user);
				SharePrefrenceUtil.saveUser(this, user, "USER");
			}
			toNext(user);
		}else {
			if (json.isNull("code")) {
				return;
			}
			String code = json.getString("code");
			failed(code);
		}
	}
	/**
	 *
	 * @方法说明：	失败返回的code
	 * @param code
	 */
	private void failed(final String code){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ToastUtil.isRegisterSuccess turns the server code into the message shown.
				ToastUtil.isRegisterSuccess(RegisterAcitivty.this, code);
			}
		});
	}
	/**
	 *
	 * @方法说明：	跳转下一步
	 * @param user
	 */
	private void toNext(final UserData user){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(RegisterAcitivty.this,RegisterCertificationActivity.class);
				Bundle b = new Bundle();
				// The user travels as a Serializable extra under "USER" for the certification
				// screen.
				b.putSerializable("USER", user);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Handles next, the agreement checkbox, the terms link and the send-code button.
		switch (v.getId()){
			case R.id.register_btn_next://下一步
				next();
				break;
			case R.id.register_ck_contract://服务条款
				// Checking the box fires no text watcher, so the next button state is recomputed
				// here.
				if (isQualification()){
					btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
					btn_next.setEnabled(true);
				}else {
					btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_enable));
					btn_next.setEnabled(false);
				}
				break;
			case R.id.register_service_explain://遵守服务条款
				Intent intent = new Intent(RegisterAcitivty.this,GuideAcitivty.class);
				// Opens GuideAcitivty with TYPE 6 to show the terms.
				intent.putExtra("TYPE", 6);
				startActivity(intent);
				break;
            case R.id.register_btn_send:
                getVerify();
                break;

		}
	}
	//获取手机验证码
	private void getVerify(){
		// Only the phone is validated before requesting a code; the code field may still be empty.
		if (isVerify()){
			verifyRequest();
		}
	}
	//开始计时
	private synchronized void startTime(){
		// Disables the send button at once on the UI thread; the handler enables it again on
		// TIME_OVER.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn_verify.setEnabled(false);
			}
		});
		// Synchronized, so two replies on two OkHttp threads still leave one running timer.
		if (timer!=null){
			timer.cancel();
		}
		timer=new Timer();
		// First tick after 1000 ms, then every 1000 ms: from 60 the label shows 60s down to 1s,
		// and the 61st tick sends TIME_OVER and sets time back to 60.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (time>0){
					handler.obtainMessage(TIME_CHANGE,time,0).sendToTarget();
					time--;
				}else {
					handler.sendEmptyMessage(TIME_OVER);
					time=60;
				}
			}
		},1000,1000);
	}
	//获取注册验证码请求
	private void verifyRequest(){
		String phone=edt_phone.getText().toString();

		HttpVerifyCode httpVerifyCode = new HttpVerifyCode(REGISTER_TYPE, phone);

		httpVerifyCode.request(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				netFailed(RegisterAcitivty.this);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Unlike register(), the response is read without a null check.
				String result = response.body().string();
				try {
					JSONObject json=new JSONObject(result);
					pareseVerify(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void pareseVerify(JSONObject json) throws JSONException {
		// A missing status makes getBoolean throw JSONException, which the callback catches and
		// prints.
		boolean success=json.getBoolean("status");
		if (success){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.toast(RegisterAcitivty.this, "验证码已发送请注意查收");
				}
			});
			// The countdown starts from the callback thread after the toast is posted; startTime
			// itself posts its view change to the UI thread.
			startTime();
		}else {
			if (json.isNull("code")){
				return;
			}
			String code=json.getString("code");
			failed(code);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the Timer thread from posting messages to the handler after the
		// activity is gone.
		if (timer!=null){
			timer.cancel();
		}
	}
}
