/*
 * Passes the close of the login's game notice on to NewCouponFetcher, which may fetch a new
 * coupon.
 */
package cn.m4399.operate.coupon;

/**
 * Hears that the game notice of this login has closed (or that there was none), which is when a
 * new coupon may be offered.
 */
public class CouponNotifier {

    public static void onNoticeClosed() {
        NewCouponFetcher.fetchNewCoupon();
    }
}
