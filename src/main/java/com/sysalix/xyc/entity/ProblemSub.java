/*
 * Holds the form values for reporting a vehicle problem, all as text. The hitch field lists the
 * chosen fault labels, each followed by a comma, so labels A and B give "A,B,". The id field names
 * the problem category, separate from the reporting uid.
 */
package com.sysalix.xyc.entity;

/**
 * 问题上报 (XycCommques/sub 的表单)
 */
public class ProblemSub {
    private String id;//问题类别 id
    private String devicenum;//车辆编号
    private String uid;
    private String content;//描述
    private String hitch;//故障标签, 逗号结尾
    private String imgurl;//图片地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevicenum() {
        return devicenum;
    }

    public void setDevicenum(String devicenum) {
        this.devicenum = devicenum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHitch() {
        return hitch;
    }

    public void setHitch(String hitch) {
        this.hitch = hitch;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
