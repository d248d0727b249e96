/*
 * Returns the PayOrder, with status and order fields, once a payment flow ends.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

/**
 * 支付回调
 */
public abstract class PayCallback {
    public abstract void onResult(PayOrder payOrder);
}
