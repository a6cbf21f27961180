/*
 * One payment history row, all text. Because type and paytype each single out only "1", any other
 * value, such as "2" or an empty string, falls into the second category.
 */
package com.sysalix.xyc.entity;

/**
 * 充值/押金记录 (XycUser/getList 的列表元素)
 */
public class RechargeDetail {
    private String type;//1 充值, 其他押金
    private String paytype;//1 支付宝, 其他微信
    private String figure;//金额 元
    private String time;//时间 (秒)

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getFigure() {
        return figure;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
