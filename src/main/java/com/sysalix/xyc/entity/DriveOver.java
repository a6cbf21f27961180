/*
 * Carries the result of one finished ride: its cost, the ride record id, the plate number and the
 * time in use, all as strings; being Serializable it can go into Intent extras or object streams.
 */
package com.sysalix.xyc.entity;

import java.io.Serializable;

public class DriveOver implements Serializable {
    //本次骑行花费
    private String expend;
    //骑行记录表id
    private String listid;
    //车牌号
    private String CarNumber;
    //用车时长
    private String usetime;
    public String getUsetime() {
        return usetime;
    }
    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }
    public String getCarNumber() {
        return CarNumber;
    }
    public void setCarNumber(String carNumber) {
        this.CarNumber = carNumber;
    }
    public String getExpend() {
        return expend;
    }

    public void setExpend(String expend) {
        this.expend = expend;
    }

    public String getListid() {
        return listid;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }


}
