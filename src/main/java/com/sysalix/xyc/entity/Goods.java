/*
 * Holds nested price data for one product. The base price is in fen, while each price group lists
 * attributes whose values are yuan amounts for display. Mind the unit gap: a shop_price of "1000"
 * and an attr_value of "10" are both ten yuan. A chosen option is identified by a group id
 * together with an attribute id.
 */
package com.sysalix.xyc.entity;

import java.util.List;

/**
 * 商品 (XycGoods/getPrice): 押金 id 13, 充值 id 14
 */
public class Goods {
    private String id;//商品id
    private String shop_price;//价格 分
    private List<FilterPrice> filterPrice;//价格组

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public List<FilterPrice> getFilterPrice() {
        return filterPrice;
    }

    public void setFilterPrice(List<FilterPrice> filterPrice) {
        this.filterPrice = filterPrice;
    }

    /**
     * 价格组
     */
    public static class FilterPrice {
        private String id;//组id
        /**
         * Either list, this one or the product's group list, stays null if it was never set.
         */
        private List<Attr> attr;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<Attr> getAttr() {
            return attr;
        }

        public void setAttr(List<Attr> attr) {
            this.attr = attr;
        }
    }

    /**
     * 价格属性; attr_value 显示在界面上, 所以是文本
     */
    public static class Attr {
        private String id;//属性id
        private String attr_value;//金额 元

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAttr_value() {
            return attr_value;
        }

        public void setAttr_value(String attr_value) {
            this.attr_value = attr_value;
        }
    }
}
