/*
 * Holds one identity-verification review message. Status, log and time are server text. The int
 * type defaults to 0 when it is never set, which selects the close-only behavior.
 */
package com.sysalix.xyc.entity;

import java.io.Serializable;

/**
 * 实名认证审核消息 (XycUser/RealAbout)
 */
public class CertificationReson implements Serializable {
    private String status;//2 通过, 3 显示 log
    private String log;//审核说明
    private String time;//时间 (秒)
    private int type;//0 确定只关闭对话框, 其他快速登录

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
