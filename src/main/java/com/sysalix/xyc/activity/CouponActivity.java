package com.sysalix.xyc.activity;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity {

}
