/*
 * Sends an unlock request for the CarInfo passed in the "CARINFO" extra while showing a simulated
 * progress bar. onCreate loads the car, starts a background thread that counts progress up to 98%,
 * and schedules unlock 2000 ms later on a Timer. unlock sends HttpUnlock with the current user
 * data and the car. pareseData turns a status:true reply into RESULT_OK and finish through the
 * main-thread handler, and each failure path closes the screen with a toast. Back key presses do
 * not reach the base handling.
 */
package com.sysalix.xyc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.CarInfo;
import com.sysalix.xyc.http.HttpUnlock;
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
 * 解锁界面
 *
 */
public class UnLockAcitivity extends BaseActivity {

	private ProgressBar progressbar;
	private TextView text_progress;
	/**
	 * Written by the progress thread and read by the UI runnables. It climbs from 0 to 98 and
	 * never reaches 100 here.
	 */
	private int progressStatus = 0;
	/**
	 * The base step delay in milliseconds. Each of the first 50 steps takes exactly this long.
	 */
	private int sleep_time = 50;		// 设置进度条控制时间
	/**
	 * Loaded from the intent, and replaced by the server's copy when a successful reply carries
	 * data.
	 */
	private CarInfo info;

	private static final int OPEN_RESULT_OK = 1;
	
	/**
	 * Runs on the main thread. OPEN_RESULT_OK hands RESULT_OK back to the activity that started
	 * this one for a result.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case OPEN_RESULT_OK:
					setResult(RESULT_OK);
					finish();
					break;

				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_unlock, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(param);
		setContent(contentView);
		// initData must fill info before unlock runs, because unlock checks info for null.
		initData();
		initView();
		// Waits 2000 ms before the request; unlock runs on the Timer thread, hence its
		// runOnUiThread calls. The Timer is cancelled once its one task has run, ending its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				unlock();
				timer.cancel();
			}
		}, 2000);
	}
	
	private void initData() {
		info = (CarInfo) getIntent().getSerializableExtra("CARINFO");
	}
	
	private void initView() {
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleBar.setTitle(R.string.unlocking);
		progressbar = (ProgressBar) findViewById(R.id.unlock_progress_progressbar);
		text_progress = (TextView) findViewById(R.id.unlock_progress_txt);
		
		// 模拟解锁进度，过半后逐渐放慢
		new Thread(new Runnable() {
			
			public void run() {
				// Progress stops at 98. The screen closes on the server reply, not when the bar
				// fills.
				while (progressStatus < 98) {
					progressStatus++;
					progressbar.setProgress(progressStatus);
					// The posted text reads progressStatus when it runs, so the shown number can
					// be ahead of the step that posted it.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							text_progress.setText(progressStatus + "%");
						}
					});
					
					try {
						if (progressStatus > 50) {
							// The delay is (int)((p-50)/10 + 1) × 50 ms. For example, p=51 gives
							// 50 ms, p=75 gives 150 ms and p=98 gives 250 ms. Steps 1 to 50 take
							// 2.5 s in total, and steps 51 to 98 take 7.2 s.
							Thread.sleep((int) ((progressStatus - 50) / 10.f + 1) * sleep_time);
						} else {
							Thread.sleep(sleep_time);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void unlock() {
		// Runs on the Timer thread. With an empty uid or no car, it shows a toast and finishes
		// without sending a request.
		if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid()) || info == null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.toast(UnLockAcitivity.this, "用户信息或车辆信息有误");
					finish();
				}
			});
		} else {
			new HttpUnlock(MyApplication.getInstance().getUserData(), info, null).request(new Callback() {
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// An unparseable body goes to failed(null), which shows the generic failure
					// toast.
					String str = response.body().string();
					
					try {
						JSONObject json = new JSONObject(str);
						pareseData(json);
					} catch (JSONException e) {
						e.printStackTrace();
						failed(null);
					}
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure closes the screen with the same generic message.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.toast(UnLockAcitivity.this, "解锁失败");
							finish();
						}
					});
				}
			});
		}
	}
	
	private void pareseData(JSONObject json) throws JSONException {
		boolean isSuccess = json.getBoolean("status");
		if (isSuccess) {
			if (!json.isNull("data")) {
				String dataJsonStr = json.getString("data");
            	Gson gson = new Gson();
            	info = gson.fromJson(dataJsonStr, CarInfo.class);
			}
			// Success is reported even when "data" is null, in which case info keeps the car taken
			// from the intent.
			handler.sendEmptyMessage(OPEN_RESULT_OK);
		} else {
			// A code shows its own toast; without one the screen still closes, with 解锁失败.
			if (!json.isNull("code")) {
				String code = json.getString("code");
            	failed(code);
			} else {
				failed(null);
			}
		}
	}
	
	private void failed(final String code) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// finish is called before the toast is shown. The toast still uses this activity
				// as its context.
				finish();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.toast(UnLockAcitivity.this, "解锁失败");
				} else {
					ToastUtil.isRegisterSuccess(UnLockAcitivity.this, code);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without calling super.onKeyDown. All other keys get the base
		// behaviour.
		return keyCode == KeyEvent.KEYCODE_BACK ?  false : super.onKeyDown(keyCode, event);
	}
}
