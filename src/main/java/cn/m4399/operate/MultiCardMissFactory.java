package cn.m4399.operate;

import cn.m4399.operate.recharge.model.RechargeModel;
import cn.m4399.operate.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.operate.recharge.ui.fragment.concrete.MultiCardMissFragment;

public class MultiCardMissFactory implements FragmentFactory {

    @Override
    public TypeFragment createFragment(boolean isSupportCard, boolean isCtAccount) throws RechargeModel.RechargeException {
        return new MultiCardMissFragment();
    }
}
