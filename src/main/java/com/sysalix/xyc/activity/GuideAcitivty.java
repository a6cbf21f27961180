/*
 * Shows one of several hosted help and policy pages in a WebView, chosen by the integer TYPE
 * extra. onCreate runs initView first, because initData then uses titleBar to set the title and
 * picks the URL, and setWeb loads it last.
 */
package com.sysalix.xyc.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sysalix.xyc.R;

/**
 * 使用说明、充值说明、押金说明等网页
 * 
 * 
 */
public class GuideAcitivty extends BaseActivity {
	private WebView webview;
	private int type;// 0--使用说明 1--充值说明 2--押金说明 3--信用规则 4--退款说明 5--关于我们
						// 6--用车服务条款
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView = LayoutInflater.from(this).inflate(R.layout.web_view,
				null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		setContent(contentView);

		initView();

		initData();

		setWeb();
	}

	private void initView() {
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleBar.setTitle(R.string.user_guide);
		titleBar.setBacVis(View.VISIBLE);
		webview = (WebView) findViewById(R.id.webview);
	}

	private void initData() {
		// A missing extra gives 0, the usage guide. A value outside 0 to 6 keeps the user_guide
		// title and leaves url empty.
		type = getIntent().getIntExtra("TYPE", 0);
		switch (type) {
		case 0:
			url = "http://new.bikeshare.example/guide";
			break;
		case 1:
			titleBar.setTitle("充值说明");
			url = "http://new.bikeshare.example/yeAgreement";
			break;
		case 2:
			titleBar.setTitle("押金充值说明");
			url = "http://new.bikeshare.example/yjAgreement";
			break;
		case 3:
			titleBar.setTitle("信用规则");
			url = "http://new.bikeshare.example/creditrule";
			break;
		case 4:
			titleBar.setTitle("退款说明");
			url = "http://new.bikeshare.example/refund";
			break;
		case 5:
			titleBar.setTitle("关于我们");
			url = "http://new.bikeshare.example/About";
			break;
		case 6:
			titleBar.setTitle("用车服务条款");
			url = "http://new.bikeshare.example/usecarAgreement";
			break;
		default:
			break;
		}

	}

	private void setWeb() {
		WebSettings webSettings = webview.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings
				.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
		webSettings.setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to a browser app.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
		// 加载需要显示的网页
		webview.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
