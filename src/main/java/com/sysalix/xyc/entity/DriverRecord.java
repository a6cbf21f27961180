/*
 * Data-only record of a ride, with all five fields kept as text. Showing the start time or
 * duration needs parsing first, so a usetime of "3600" becomes one hour.
 */
package com.sysalix.xyc.entity;

import java.io.Serializable;

/**
 * 骑行记录 (usingCarList 的列表元素); 作为 RECORD extra 传递, 所以 Serializable
 */
public class DriverRecord implements Serializable {
    private String listid;//骑行记录表id
    private String CarNumber;//车牌号
    private String starttime;//开始时间 (秒)
    private String usetime;//用车时长 (秒)
    /**
     * This is a decimal amount held as text, so compare or sum it only after parsing.
     */
    private String expend;//花费 元

    public String getListid() {
        return listid;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    public void setCarNumber(String carNumber) {
        this.CarNumber = carNumber;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    public String getExpend() {
        return expend;
    }

    public void setExpend(String expend) {
        this.expend = expend;
    }
}
