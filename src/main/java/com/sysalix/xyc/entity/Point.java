/*
 * Minimal latitude and longitude pair held as strings, with no validation or conversion.
 */
package com.sysalix.xyc.entity;

/**
 * 地理坐标点, 经纬度按文本保存
 */
public class Point {
    private String lat;//纬度
    private String lng;//经度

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
