/*
 * Holds one vehicle's state as the server reports it, filled by Gson from the JSON data object.
 * Each field name must keep matching its JSON key, including the capital C in CarNumber. Every
 * value, even counts and prices, arrives as text and must be parsed before arithmetic. Being
 * Serializable lets the whole object travel in an Intent or Bundle.
 */
package com.sysalix.xyc.entity;

import java.io.Serializable;

/**
 * 车辆信息: getCarInfo、预约、isUseCar、开锁的回答 (字段名即 JSON 键)
 */
public class CarInfo implements Serializable {
    private String CarNumber;//车辆编号
    private String electricity;//剩余电量 %
    private String mileage;//可行驶里程 km
    private String lat;//纬度
    private String lng;//经度
    private String type;//1 自己在骑 2 管理员分配 3 预约中
    private String cartype;//1 骑行中 2 临时锁车
    /**
     * For example, a usetime of "1830" means 30 minutes and 30 seconds.
     */
    private String usetime;//预约或骑行已用秒数
    private String halfhour;//每半小时价格 元

    public String getCarNumber() {
        return CarNumber;
    }

    public void setCarNumber(String carNumber) {
        this.CarNumber = carNumber;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    public String getHalfhour() {
        return halfhour;
    }

    public void setHalfhour(String halfhour) {
        this.halfhour = halfhour;
    }
}
