/*
 * Base screen for the app's activities: it loads a shared layout with a title bar and an empty
 * content container, which subclasses fill by calling setContent after super.onCreate. The
 * logged-in user is written to the saved-state bundle and read back on recreation. It also offers
 * helpers that show or hide one reused progress dialog, toast a connection error from any thread,
 * and open a bottom photo dialog as wide as the screen.
 */
package com.sysalix.xyc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.dialog.PhotoDialog;
import com.sysalix.xyc.dialog.ProgressDialog;
import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.manager.MyActivityManager;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.view.TitleBarView;

/**
 * 基础类
 *
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so all subclasses share one manager; every created activity is added to it in
	 * onCreate.
	 */
	private static MyActivityManager activityManager = MyActivityManager.getActivityManager();
	public ProgressDialog dialog;
	public TitleBarView titleBar;
	public ViewGroup contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base);
		// Must run before any subclass code touches titleBar or contentView, which are null until
		// here.
		initView();

		activityManager.addActivity(this);

		if (savedInstanceState != null) {
			UserData temp = (UserData) savedInstanceState.getSerializable("SAVE_STATE");
			// Only fills a missing application user, so a live user is never replaced by an older
			// saved copy.
			if (MyApplication.getInstance().getUserData() == null && temp != null) {
				MyApplication.getInstance().setUser(temp);
			}
		}
	}

	private void initView() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setClickListener(this);
		contentView = (ViewGroup) findViewById(R.id.content_view);
	}

	// 被子类调用
	public void setContent(View view) {
		// Requires onCreate to have run first; views added here can then be found with
		// findViewById by the subclass.
		contentView.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_back://标题栏返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出底部的dialog，宽度与屏幕一致
	 */
	protected void showPhotoDialog(final BaseActivity context) {
		PhotoDialog dialog = new PhotoDialog(context, R.style.photoDialogStyle);
		Window dialogWindow = dialog.getWindow();
		WindowManager wm = this.getWindowManager();

		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高度
		lp.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private void showDialog() {
		// The progress dialog is created once and reused on every later call.
		if (dialog == null) {
			dialog = new ProgressDialog(this, R.style.unAppDalogStyle);
			dialog.show();
		} else {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void showBar(final BaseActivity context) {
		if (context != null && !context.isFinishing())
			context.runOnUiThread(new Runnable() {
				public void run() {
					showDialog();
				}
			});
	}

	public void dismissBar(final BaseActivity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The finishing check is done inside the posted task, so a screen closed before
				// the task runs leaves its dialog alone.
				if (context != null && !context.isFinishing())
					dismissDialog();
			}
		});
	}

	/**
	 * 请求失败或回复无法解析时提示连接异常，可在任意线程调用
	 */
	public void netFailed(final BaseActivity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				ToastUtil.toast(context, "连接异常请稍后重试");
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try {
			UserData u = MyApplication.getInstance().getUserData();
			// Any exception from reading or storing the user is swallowed so the super call below
			// always runs.
			savedInstanceState.putSerializable("SAVE_STATE", u);
		} catch (Exception e) {
		}
		super.onSaveInstanceState(savedInstanceState);
	}

}
