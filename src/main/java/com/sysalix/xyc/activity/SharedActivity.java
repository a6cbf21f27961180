/*
 * Shows the logged-in user's invitation code and shares a download link carrying that code to
 * WeChat chat, WeChat Moments, QQ and QQ Zone. onCreate calls initView before initUrl, because the
 * link is built from the text initView put into tv_invite_code. onClick first requires a non-empty
 * uid, then sends each share button to sharedWX, sharedQQMsg or sharedQQZone, and all of these
 * read the url field. The SDK clients come from MyApplication's getWxApi and getTencent, and the
 * results of the QQ shares go to a BaseUiListener.
 */
package com.sysalix.xyc.activity;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.http.HttpUtil;
import com.sysalix.xyc.listener.BaseUiListener;
import com.sysalix.xyc.util.ToastUtil;
import com.sysalix.xyc.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;

/**
 * 邀请好友界面
 *
 */
public class SharedActivity extends BaseActivity {
	
	/**
	 * Values for the wxType argument of sharedWX. TYPE_WX selects a chat session, and any other
	 * value selects the Moments timeline.
	 */
	private static final int TYPE_WX = 0;
	private static final int TYPE_PYQ = 1;
	
	private TextView tv_invite_code;
	/**
	 * Download link that carries the invitation code. It stays null when getUid() returns null in
	 * initUrl, and each share method then passes that null along.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_shared, null);
		setContent(contentView);
		// initView must run first, because initUrl reads the code back from tv_invite_code.
		initView();
		initUrl();
	}
	
	private void initView() {
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleBar.setTitle(R.string.user_shared);
		titleBar.setBacVis(View.VISIBLE);
		findViewById(R.id.shared_img_weixin).setOnClickListener(this);
		findViewById(R.id.shared_img_pyq).setOnClickListener(this);
		findViewById(R.id.shared_img_qq).setOnClickListener(this);
		findViewById(R.id.shared_img_qqzone).setOnClickListener(this);
		
		tv_invite_code = (TextView) findViewById(R.id.shared_text_code);
		// Only a user with a non-empty uid gets the code filled in. Otherwise the view is left as
		// it was inflated.
		if (!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
			tv_invite_code.setText(MyApplication.getInstance().getUserData().getInvitecode());
		}
	}

	private void initUrl() {
		if (MyApplication.getInstance().getUserData().getUid() != null) {
			// The displayed code is appended without encoding. For example, code ABC gives
			// NEW_TEST_URL + "/app/download?l=zh&invitationCode=ABC".
			url = HttpUtil.NEW_TEST_URL + "/app/download?l=zh&invitationCode=" + tv_invite_code.getText().toString();
		}
	}
	
	@Override
	public void onClick(View view) {
		// The base class handles every click first, before the login check below.
		super.onClick(view);
		// An empty uid blocks every share and copy action and shows a login prompt instead.
		if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
			ToastUtil.toast(this, "请先登录");
		} else {
			switch (view.getId()) {
				case R.id.shared_img_weixin:			// 微信
					sharedWX(url, TYPE_WX);
					break;
				case R.id.shared_img_pyq:				// 微信朋友圈
					sharedWX(url, TYPE_PYQ);
					break;
				case R.id.shared_img_qq:				// QQ
					sharedQQMsg();
					break;
				case R.id.shared_img_qqzone:			// QQ空间
					sharedQQZone();
					break;
				case R.id.shared_btn_copy:
					// Copies only when the view holds text, and puts the code on the clipboard as
					// plain text.
					if (!TextUtils.isEmpty(tv_invite_code.getText())) {
						ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						cm.setText(tv_invite_code.getText());
						ToastUtil.toast(this, "邀请码已复制到剪切板");
					}
					break;
				default:
					break;
			}
		}
	}

	// 微信网页分享
	private void sharedWX(String url, int wxType) {
		// When this check fails, only a toast is shown and no request is built.
		if (!Utils.isWXAppInstalledAndSupported(this)) {
			ToastUtil.toast(this, "微信程序未安装");
		} else {
			WXWebpageObject web = new WXWebpageObject();
			web.webpageUrl = url;
			
			WXMediaMessage msg = new WXMediaMessage(web);
			msg.title = "小爷车";
			msg.description = "欢迎使用小爷车";
			
			// The app logo bitmap is turned into bytes by Utils.bmpToByteArray to become the share
			// thumbnail.
			Bitmap btmp = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo);
			msg.thumbData = Utils.bmpToByteArray(btmp);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current millisecond timestamp.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// TYPE_WX maps to WXSceneSession. TYPE_PYQ, and any other value, maps to
			// WXSceneTimeline.
			req.scene = (wxType == TYPE_WX) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			MyApplication.getInstance().getWxApi().sendReq(req);
		}
	}

	// QQ分享
	private void sharedQQMsg() {
		Bundle params = new Bundle();
		// These keys and values are handed unchanged to shareToQQ. Note that url is placed under
		// the imageUrl key here.
		params.putInt("req_type", 6);
		params.putString("title", "小爷车");
		params.putString("summary", "欢迎使用小爷车");
		params.putString("imageUrl", url);
		params.putString("appName", "小爷车");
		
		MyApplication.getInstance().getTencent().shareToQQ(this, params, new BaseUiListener());
	}
	
	// QQ空间图文分享
	private void sharedQQZone() {
		Bundle params = new Bundle();
		// The image list holds a fixed icon address first, then whatever getHeader() returns for
		// the current user.
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("http://images.example/Public/data/jpush_notification_icon.png");
		urls.add(MyApplication.getInstance().getUserData().getHeader());
		params.putInt("req_type", 1);
		params.putString("title", "小爷车");
		params.putString("summary", "欢迎使用小爷车");
		// Unlike sharedQQMsg, the link goes under targetUrl, and the images go as a string list
		// under imageUrl.
		params.putString("targetUrl", url);
		params.putStringArrayList("imageUrl", urls);
		
		MyApplication.getInstance().getTencent().shareToQzone(this, params, new BaseUiListener());
	}
	
	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond timestamp. Two calls with the same type in the
		// same millisecond return the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}
}
