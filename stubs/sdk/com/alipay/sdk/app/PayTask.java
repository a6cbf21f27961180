// Stand-in for the Alipay SDK's PayTask (no Alipay here, and it is a billing service): every
// payment answers unpaid, resultStatus "4000" (the order was not paid), which the app toasts as
// 支付失败. There is no way to make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers with the keys resultStatus and result, as PayResult reads them. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        return result;
    }
}
