/*
 * Posts an order's uid, attr, goods_id and paytype as a form to buyNow, then queues it through
 * OkHttpUtil. HttpPay sends a GET to the same path with a caller-supplied query string instead.
 */
package com.sysalix.xyc.http;

import com.sysalix.xyc.entity.Order;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpOrder {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycGoods/buyNow?";
    private Order order;

    public HttpOrder(Order order) {
        this.order = order;
        // Must stay after the assignment, because getParams reads every value from order.
        builderRequest();
    }


    private void builderRequest() {
        request = new Request.Builder()
                .url(url)
                .post(getParams())
                .build();
    }


    public void request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }


    private FormBody getParams() {
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("uid", order.getUid())
                .add("attr", order.getAttr())
                .add("goods_id", order.getGoods_id())
                .add("paytype", order.getPaytype());

        return builder.build();
    }

}
