package cn.m4399.operate;

import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;

/**
 * 充值页面的容器: 支付流程通过它切换页面
 */
public interface FragmentHost {
    /**
     * 压入新页面, 返回时回到当前页
     */
    void addFragment(BaseFragment fragment, int channelId);

    /**
     * 替换当前页面
     */
    void showFragment(BaseFragment fragment, int channelId);
}
