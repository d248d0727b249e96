/*
 * One callback that receives the finished payment's PayResult.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.PayResult;

/**
 * 支付结果 (轮询或页面给出)
 */
public interface PayResultCallback {
    void onResult(PayResult result);
}
