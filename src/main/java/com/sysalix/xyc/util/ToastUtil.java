/*
 * Shows short toasts and turns server result codes into messages for the user. isRegisterSuccess
 * parses a numeric code string and returns true only for 8000. For the other listed codes it shows
 * the matching message. A few codes also act: 8110 resets the current user and opens login, 6008
 * opens the certification screen, and 6009 runs the user's permission check. Codes not listed are
 * ignored without a message.
 */
package com.sysalix.xyc.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysalix.xyc.activity.BaseActivity;
import com.sysalix.xyc.activity.LoginActivity;
import com.sysalix.xyc.activity.RegisterCertificationActivity;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.UserData;

public class ToastUtil {

    /**
     * The string resource is looked up first, so resId must name a string resource, or getString
     * throws.
     */
    public static void toast(Context context, int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * The activity serves both as the toast context and as the starting point for any screen the
     * code opens.
     */
    public static boolean isRegisterSuccess(BaseActivity context, String code) {
        boolean isSuccess = false;
        // A null or empty code counts as failure and shows no toast.
        if (!TextUtils.isEmpty(code)) {
            // A non-numeric code such as "ok" makes parseInt throw NumberFormatException, which is
            // not caught here; "8000" becomes 8000 and succeeds.
            int codeInt = Integer.parseInt(code);
            // Going by their messages, the codes fall into loose ranges: 5001-5003 about sending
            // verification codes, 60xx about submissions and deposit, 70xx-71xx about car state
            // and operations, 72xx-75xx about car use and deposit requests, 81xx-83xx about
            // registration and login, 87xx about certification fields, and 89xx/9001 about generic
            // errors.
            switch (codeInt) {
            case 8112:
                toast(context, "该用户已经注册");
                break;
            case 8301:
                toast(context, "手机号码不能为空");
                break;
            case 8302:
                toast(context, "手机号码格式不正确");
                break;
            case 8303:
                toast(context, "验证码不能为空");
                break;
            case 8304:
                toast(context, "验证码错误");
                break;
            case 8113:
                toast(context, "邀请码不存在");
                break;
            case 8996:
                toast(context, "没有数据");
                break;
            case 8997:
                toast(context, "用户信息缺失");

                break;
            case 8998:
                toast(context, "非法请求");

                break;
            case 8999:
                toast(context, "连接异常请稍后重试");
                break;
            case 9001:
                toast(context, "暂无数据");
                break;
            // 7201 and 7202 concern the user's car use: the user info is wrong, or the user is not
            // using a car.
            case 7201:
                toast(context, "用户信息有误");
                break;
            case 7202:
                toast(context, "您未使用车辆");
                break;
            case 7501:
                toast(context, "提交失败，请稍后重试或联系客服");
                break;
            case 7502:
                toast(context, "您还未缴押金");
                break;
            case 7503:
                toast(context, "申请处理中请等待");
                break;
            // 8000 is the only code that sets isSuccess, and it shows no toast.
            case 8000:
                isSuccess = true;
                break;
            case 5001:
                toast(context, "该号码今天已经超过发送限制");
                break;
            case 5002:
                toast(context, "发送失败");
                break;
            case 5003:
                toast(context, "验证码发送过于频繁");
                break;
            case 6001:
                toast(context, "用户信息错误");
                break;
            case 6002:
                toast(context, "参数错误");
                break;
            case 6003:
                toast(context, "错误的网络请求");
                break;
            case 6004:
                toast(context, "数据暂无");

                break;
            case 6011:

                toast(context, "提交失败");
                break;
            case 6012:

                toast(context, "网络繁忙请稍候再次提交");

                break;
            case 6014:
                toast(context, "您的提交过于频繁");

                break;
            case 6015:
                toast(context, "请勿重复提交");

                break;
            case 6016:

                toast(context, "请先登录再提交");

                break;
            // 6017 and 6018 fall through to the same message.
            case 6017:
            case 6018:

                toast(context, "您的提交有误");

                break;
            // Several codes share a text: 8502, 9001 and (in slightly different words) 6004 and
            // 8996 all report no data, and 8501 matches 6001.
            case 8502:
                toast(context, "暂无数据");
                break;
            case 8501:
                toast(context, "用户信息错误");
                break;
            // 8110 is the login-timeout case; after the toast, the current user is replaced and
            // the login screen is opened.
            case 8110:
                toast(context, "用户登录超时，请重新登录");

                // The fresh UserData keeps only the last known lat and lng, so location carries
                // over while every other field stays at UserData's defaults.
                UserData user = new UserData();
                user.setLat(MyApplication.getInstance().getUserData().getLat());
                user.setLng(MyApplication.getInstance().getUserData().getLng());
                MyApplication.getInstance().setUser(user);
                // Login is started from the given activity; nothing here finishes that activity.
                context.startActivity(new Intent(context, LoginActivity.class));
                break;
            case 8109:
                toast(context, "用户不存在");
                break;
            case 7003:
                toast(context, "车辆编号有误");
                break;
            case 7004:
                toast(context, "车辆编号不存在");
                break;
            case 7101:
                toast(context, "车辆信息有误");
                break;
            case 7102:
                toast(context, "车辆使用中");
                break;
            case 7103:
                toast(context, "车辆故障");
                break;

            // 7100 reports insufficient balance, among the 71xx car-operation codes.
            case 7100:
                toast(context, "余额不足");
                break;
            case 7104:
                toast(context, "车被预约了");
                break;
            case 7105:
                toast(context, "操作失败，请稍后重试");
                break;
            case 7106:
                toast(context, "打开失败");
                break;
            case 7107:
                toast(context, "您未使用这台车");
                break;
            case 7109:
                toast(context, "请到指定区域停车");
                break;
            case 7110:
                toast(context, "连接超时");
                break;
            case 7111:
                toast(context, "您已经在用车了");
                break;
            case 7120:
                toast(context, "您已预约了别的车");
                break;
            case 7130:
                toast(context, "设备操作过于频繁，请稍候再试");

                break;

            // 8701-8708 reject certification details: real name, school, ID number and the
            // required photos.
            case 8703:
                toast(context, "所在院校不能为空");
                break;
            case 8704:
                toast(context, "所在院校 长度为2-30位");
                break;
            case 8705:
                toast(context, "身份证不能为空");
                break;
            case 8706:
                toast(context, "身份证格式不对");
                break;
            case 8707:
                toast(context, "请上传手持身份证 且身份证比较清晰的 人物正面 图");
                break;
            case 8708:
                toast(context, "请上传学生证");
                break;
            case 8701:
                toast(context, "真实姓名不能为空");
                break;
            case 8702:
                toast(context, "真实姓名 不为2-10位");
                break;
            // 6008 both asks for real-name certification and opens RegisterCertificationActivity.
            case 6008:
                toast(context, "请先实名认证");
                context.startActivity(new Intent(context, RegisterCertificationActivity.class));
                break;
            case 6007:
                toast(context, "您已经充值过押金了");
                break;
            // 6009 shows no toast here; it delegates to the current user's isUserHasPower with
            // this activity.
            case 6009:
                MyApplication.getInstance().getUserData().isUserHasPower(context);
                break;
            case 6010:
                toast(context, "订单申请失败，请稍候重新提交");

                break;
            // Codes not listed, including 0, return false without any message.
            default:
                break;
            }
        }

        return isSuccess;
    }
}
