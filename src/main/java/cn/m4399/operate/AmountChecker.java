package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.recharge.model.Order;

/**
 * 渠道下单前的校验
 */
public interface AmountChecker {

    /**
     * 校验输入: 金额列表与金额, 或卡号与卡密
     */
    boolean checkInput(Context context, String first, String second);

    /**
     * 校验订单能否用该渠道支付, 不能时提示原因
     */
    boolean checkOrder(Context context, Order order, int payType);
}
