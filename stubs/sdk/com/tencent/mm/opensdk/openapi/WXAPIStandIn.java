// Stand-in for the WeChat open SDK's IWXAPI implementation (WeChat is not installed here, and it
// is a billing service): nothing can be sent to WeChat, and a payment result handed in answers
// unpaid (ERR_COMM, which WXPayEntryActivity toasts as 支付失败). Only test code may change
// payResultForTests, e.g. to BaseResp.ErrCode.ERR_OK; nothing in the app or stubs sets it.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIStandIn implements IWXAPI {
    public static int payResultForTests = BaseResp.ErrCode.ERR_COMM;

    WXAPIStandIn() {
    }

    // Registering needs no WeChat, so it always succeeds.
    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    // There is no WeChat to take the request.
    @Override
    public boolean sendReq(BaseReq req) {
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp = new BaseResp();
        resp.errCode = payResultForTests;
        handler.onResp(resp);
        return true;
    }
}
