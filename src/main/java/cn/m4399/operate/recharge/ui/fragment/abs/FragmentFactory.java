/*
 * Creates the channel page for a pay type, passing the excess flag through; an unusable type
 * throws InvalidTypeException.
 */
package cn.m4399.operate.recharge.ui.fragment.abs;

import cn.m4399.operate.recharge.model.PayType;

/**
 * 按支付类型创建渠道页面
 */
public interface FragmentFactory {
    TypeFragment create(boolean excess, PayType type) throws PayType.InvalidTypeException;
}
