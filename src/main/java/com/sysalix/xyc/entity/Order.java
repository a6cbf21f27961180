/*
 * Carries the four text values of an order request. The attr value packs two ids around a colon,
 * so group 5 with attribute 12 becomes "5:12".
 */
package com.sysalix.xyc.entity;

/**
 * 下单参数 (XycGoods/buyNow 的表单)
 */
public class Order {
    private String uid;
    private String attr;//组id:属性id, 押金为空
    private String goods_id;//商品id
    private String paytype;//wx 或 zfb

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }
}
