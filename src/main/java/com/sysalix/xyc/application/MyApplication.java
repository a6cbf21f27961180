/*
 * Holds the process-wide application state. onCreate stores the singleton and the application
 * context, starts JPush and creates an empty UserData. It then registers the WeChat API, creates
 * the Tencent instance and installs the crash handler. Other classes reach the current user, the
 * WeChat and Tencent handles and the app ids through getInstance(). The push alias is built from
 * the user's uid by setAlis and reset by clearAlis, so setAlis has to run after the uid is known.
 */
package com.sysalix.xyc.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.sysalix.xyc.entity.UserData;
import com.sysalix.xyc.helper.JpushAlisHelper;
import com.sysalix.xyc.util.CrashHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class MyApplication extends Application {
    private static MyApplication instance;
    public static Context context;
    /**
     * Public and mutable; setUser replaces it as a whole and onTerminate sets it to null.
     */
    public UserData user;
    private Tencent mTencent;
    private IWXAPI wxApi;
    private static String WX_APP_ID = "YOUR_WX_APP_ID"; //微信appid
    private static String TX_APP_ID = "YOUR_TX_APP_ID";//腾讯
    private JpushAlisHelper alisHelper;

    public boolean isRechargeRegister() {
        return isRechargeRegister;
    }

    /**
     * Only stored here by setIsRechargeRegister and read by isRechargeRegister; it starts false in
     * each process.
     */
    private boolean isRechargeRegister = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null before onCreate has run.
        instance = this;
        context=getApplicationContext();

        //极光推送,开启SDK的Debug开关
        JPushInterface.setDebugMode(true);
        //初始化SDK
        JPushInterface.init(this);
        // An empty UserData is created at startup, so getUserData() is non-null until setUser(null)
        // or onTerminate clears it.
        initUser();

        //注册微信
        registerWx();
        //初始化腾讯
        initTencent();

        //bug防护
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;

    }

    private void initUser() {
        user = new UserData();
    }



    public UserData getUserData() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }


    /**
     * 设置极光推送别名
     */
    public void setAlis() {
        // A new helper is made on every call and replaces any earlier one, so clearAlis acts only
        // on the latest.
        alisHelper = new JpushAlisHelper();

        // With no uid no alias is set, but the helper is still kept, so a later clearAlis still
        // sends "close". For example, uid "42" gives the alias "xyc42".
        if (!TextUtils.isEmpty(getInstance().getUserData().getUid())){
            alisHelper.setAlias("xyc"+ getInstance().getUserData().getUid());
        }
    }

    private void initTencent(){
        mTencent=Tencent.createInstance(TX_APP_ID, this.getApplicationContext());
    }

    public Tencent getTencent(){
        return mTencent;
    }

    public void registerWx() {
        // Uses the static context that onCreate assigns, so this must not run before onCreate.
        wxApi = WXAPIFactory.createWXAPI(getContext(), WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void clearAlis(){
        // Skipped when setAlis has not run since startup or since the last clear.
        if (alisHelper != null){
            alisHelper.setAlias("close");
            alisHelper = null;
        }
    }

    public void setIsRechargeRegister(boolean b) {
        isRechargeRegister = b;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        if (user != null) {
            user = null;

        }
    }

    public String getAppId(){
        return WX_APP_ID;
    }

    public String getTxId(){
        return TX_APP_ID;
    }
}
