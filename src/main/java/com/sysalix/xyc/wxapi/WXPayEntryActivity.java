/*
 * Activity that receives the result of a WeChat payment. onCreate passes its launching intent to
 * the application's WeChat API object with itself as handler, which then calls onReq or onResp.
 * onResp reports the outcome with a toast, sends a broadcast on success, then closes the activity.
 */
package com.sysalix.xyc.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.helper.FastLoginHelper;
import com.sysalix.xyc.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// Any exception from handling the intent is only printed, and onCreate carries on.
			MyApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
		}catch(Exception e)	{
			e.printStackTrace();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("result", "request");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("result", "success");
		
		// Only ERR_OK broadcasts com.sysalix.xyc.WXPAY_OK. Cancel and failure just show a toast, and
		// other codes show nothing.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Log.e("result", "success");
				ToastUtil.toast(WXPayEntryActivity.this, "支付成功");
				new FastLoginHelper(WXPayEntryActivity.this);
				Intent intent=new Intent("com.sysalix.xyc.WXPAY_OK");
				// Setting the package limits delivery to receivers in this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtil.toast(WXPayEntryActivity.this, "支付已取消");
				new FastLoginHelper(WXPayEntryActivity.this);
				Log.e("result", "cancle");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				ToastUtil.toast(WXPayEntryActivity.this, "支付失败");
				new FastLoginHelper(WXPayEntryActivity.this);
				Log.e("result", "failed");
				break;
		}
		// This runs after every branch, including unmatched codes, so the activity closes once a
		// response is handled.
		finish();
	}
	
}
