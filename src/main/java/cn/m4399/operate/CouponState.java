/*
 * Holds one flag per instance, false until set, telling whether a new coupon is waiting to be
 * shown.
 */
package cn.m4399.operate;

/**
 * Whether a new coupon arrived that the user centre has not reported yet.
 */
public class CouponState {
    private boolean newCoupon;

    public boolean isNewCoupon() {
        return newCoupon;
    }

    public void setNewCoupon(boolean newCoupon) {
        this.newCoupon = newCoupon;
    }
}
