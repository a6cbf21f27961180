/*
 * Implements IUiListener by doing nothing except log, under the tag "share", whether a share
 * completed, failed with its error message, or was cancelled.
 */
package com.sysalix.xyc.listener;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object o) {
        Log.e("share", "share success");
    }

    @Override
    public void onError(UiError uiError) {
        Log.e("share", "error:" + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.e("share", "cancel");
    }
}
