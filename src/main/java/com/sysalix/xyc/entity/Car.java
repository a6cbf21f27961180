/*
 * Plain holder for one nearby vehicle's number and position. The coordinates stay as text and must
 * be parsed to numbers before use as map positions.
 */
package com.sysalix.xyc.entity;

/**
 * 附近车辆 (getCarList 的列表元素)
 */
public class Car {
    private String CarNumber;//车辆编号
    private String lat;//纬度
    private String lng;//经度

    public String getCarNumber() {
        return CarNumber;
    }

    public void setCarNumber(String carNumber) {
        this.CarNumber = carNumber;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
