/*
 * Holds one ride's track: plate number, speeding record, time in use and distance as strings, plus
 * the recorded path as a list of string arrays.
 */
package com.sysalix.xyc.entity;

import java.util.List;

public class Track {
    //车牌号
    private String CarNumber;
    //超速记录
    private String speed;
    //用车时间
    private String usetime;
    //距离
    private String length;

    //轨迹
    private List<String[]> recode;

    public List<String[]> getRecode() {
        return recode;
    }

    public void setRecode(List<String[]> recode) {
        this.recode = recode;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    /**
     * The parameter's lower-case name differs from the field, so assigning without this still sets
     * the field.
     */
    public void setCarNumber(String carNumber) {
        CarNumber = carNumber;
    }


}
