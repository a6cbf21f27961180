/*
 * Holds the signed-in user's profile, verification flags, balance and location, and is
 * Serializable so it can be saved whole on the device. isUserHasPower turns the regStatus code
 * into a single gate for riding: it returns true only for status 3, and for the other codes shows
 * a toast and, where the user can act, opens the certification or deposit screen.
 */
package com.sysalix.xyc.entity;

import android.content.Context;
import android.content.Intent;

import com.sysalix.xyc.activity.RegisterCertificationActivity;
import com.sysalix.xyc.activity.RegisterDepositActivity;
import com.sysalix.xyc.util.ToastUtil;

import java.io.Serializable;

/**
 * 用户信息实体
 */

public class UserData implements Serializable {

    private String uid;
    private String nickname;//昵称
    private String header;//头像
    private String phone;//手机号
    private String school;//学校信息
    private String invitecode;//邀请码
    private String surename;//真实姓名
    private String crediScore;//信用积分
    private String idnumber;//身份证号
    private String authentication;
    private String depositnum;
    /**
     * These three booleans are separate from regStatus; isUserHasPower reads only regStatus, so
     * they do not change its result.
     */
    private boolean nameAudit;//实名认证状态
    private boolean schoolStatus;//是否通过学生认证
    private boolean deposit;//是否缴纳押金


    private String regStatus;//这个代表了实名认证、学生认证、押金缴纳各个环节，0：个人信息未填写，1：实
                                  //名认证审核中，2.未开通学生认证，暂无法骑行，需缴纳押金，3：已开通学生认证及缴纳押金，可以骑行，4：
                                  //实名认证审核失败
    private String speed_time;
    private String speed_token;
    /**
     * Balance is the one int field; the score and deposit amount are strings.
     */
    private int blance;     //用户余额
    /**
     * Location is kept as strings; FastLoginHelper copies lng and lat from the user already held
     * by MyApplication onto a freshly fetched user, so they survive a refresh.
     */
    private String lng;
    private String lat;
    private String username;

    private String studentidcard;   //学生证图片
    public String getStudentidcard() {
        return studentidcard;
    }

    public void setStudentidcard(String studentidcard) {
        this.studentidcard = studentidcard;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSpeed_time() {
        return speed_time;
    }

    public void setSpeed_time(String speed_time) {
        this.speed_time = speed_time;
    }

    public String getSpeed_token() {
        return speed_token;
    }

    public void setSpeed_token(String speed_token) {
        this.speed_token = speed_token;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSurename() {
        return surename;
    }

    public void setSurename(String surename) {
        this.surename = surename;
    }

    public String getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(String regStatus) {
        this.regStatus = regStatus;
    }

    public String getCrediScore() {
        return crediScore;
    }

    public void setCrediScore(String crediScore) {
        this.crediScore = crediScore;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public boolean isNameAudit() {
        return nameAudit;
    }

    public void setNameAudit(boolean nameAudit) {
        this.nameAudit = nameAudit;
    }

    public boolean isSchoolStatus() {
        return schoolStatus;
    }

    public void setSchoolStatus(boolean schoolStatus) {
        this.schoolStatus = schoolStatus;
    }

    public boolean isDeposit() {
        return deposit;
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public int getBlance() {
        return blance;
    }

    public void setBlance(int blance) {
        this.blance = blance;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getDepositnum() {
        return depositnum;
    }

    public void setDepositnum(String depositnum) {
        this.depositnum = depositnum;
    }

    /**
     * Checks whether the user may ride and, if not, steers them to the next step. The result is
     * true only when regStatus parses to 3; every other code returns false after a toast. Example:
     * regStatus "2" shows the deposit prompt, opens RegisterDepositActivity and returns false, so
     * the caller should stop its action.
     */
    public boolean isUserHasPower(Context context) {
        boolean hasPower = false;
        // Integer.parseInt throws NumberFormatException when regStatus is null or not a whole
        // number, so the status must be set before this is called; leading zeros parse, so "03"
        // still counts as 3.
        switch (Integer.parseInt(getRegStatus())) {
            case 0:
                ToastUtil.toast(context, "请先实名认证");
                // Codes 0 and 4 both send the user to the certification screen; only the toast
                // text differs.
                context.startActivity(new Intent(context, RegisterCertificationActivity.class));
                break;
            // Code 1 only shows a toast and opens no screen, since there is nothing for the user
            // to do yet.
            case 1:
                ToastUtil.toast(context, "实名认证中...");
                break;
            case 2:
                ToastUtil.toast(context, "请先缴纳押金");
                context.startActivity(new Intent(context, RegisterDepositActivity.class));
                break;
            case 3:
                hasPower = true;
                break;
            case 4:
                ToastUtil.toast(context, "实名认证失败，请重新认证");
                context.startActivity(new Intent(context, RegisterCertificationActivity.class));
                break;
            // Any code outside 0 to 4, such as "5" or "-1", falls here and shows a generic error
            // toast.
            default:
                ToastUtil.toast(context, "系统错误...");
                break;
        }
        return hasPower;
    }
}
