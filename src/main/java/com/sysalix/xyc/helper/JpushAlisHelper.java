/*
 * Registers a user id as the JPush alias by posting it to a Handler, which calls setAliasAndTags
 * with no tags; the result callback logs success, and on code 6002 posts the same alias again
 * after 60 seconds, so it keeps retrying while that code returns.
 */
package com.sysalix.xyc.helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sysalix.xyc.application.MyApplication;

import java.util.Set;

/**
 * 添加别名设置
 */
public class JpushAlisHelper {
    private static final int MSG_SET_ALIAS = 1001;

    public void setAlias(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId));
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:

                    logs = "极光Alis设置成功";
                    Log.e("TAG", logs);
                    break;

                case 6002:
                    logs = "极光alis设置失败. " + "延迟 60 秒来调用 Handler 设置别名";
                    Log.i("TAG", logs);
                    // 1000 * 60 ms is 60 000 ms, one minute.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("TAG", logs);
            }
        }
    };

    /**
     * The Handler is built with no explicit Looper, so it binds to the looper of the thread that
     * creates this helper; that thread must have one, such as the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(MyApplication.getContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
            }
        }
    };

}
