/*
 * Picks the page for SMS-type channels. It ignores excess and type and returns a new
 * SmsMissFragment on every call.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.PayType;
import cn.m4399.operate.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.operate.recharge.ui.fragment.concrete.SmsMissFragment;

/**
 * 短信类渠道的页面: 选面额后确认
 */
public class CommonPayFragmentFactory implements FragmentFactory {
    @Override
    public TypeFragment create(boolean excess, PayType type) throws PayType.InvalidTypeException {
        return new SmsMissFragment();
    }
}
