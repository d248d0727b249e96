/*
 * Always returns a new MultiCardMissFragment, ignoring both the excess flag and the pay type, so
 * the declared InvalidTypeException is never thrown here.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.PayType;
import cn.m4399.operate.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.operate.recharge.ui.fragment.concrete.MultiCardMissFragment;

public class MultiCardMissFactory implements FragmentFactory {

    @Override
    public TypeFragment create(boolean excess, PayType type) throws PayType.InvalidTypeException {
        return new MultiCardMissFragment();
    }
}
