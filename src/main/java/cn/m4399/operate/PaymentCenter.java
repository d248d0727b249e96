/*
 * Holds one flag per instance, on by default; nothing here stores it, so each new instance starts
 * as true again.
 */
package cn.m4399.operate;

/**
 * Payment-related switches of the session.
 */
public class PaymentCenter {
    private boolean underAgeTipEnabled = true;

    /**
     * Whether a minor's identity submission first shows the under-age tip.
     */
    public boolean isUnderAgeTipEnabled() {
        return underAgeTipEnabled;
    }

    public void setUnderAgeTipEnabled(boolean enabled) {
        this.underAgeTipEnabled = enabled;
    }
}
