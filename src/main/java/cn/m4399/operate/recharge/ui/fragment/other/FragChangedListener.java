package cn.m4399.operate.recharge.ui.fragment.other;

import cn.m4399.operate.FragmentHost;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;

/**
 * 充值页面的宿主 Activity: 切换页面与渠道
 */
public interface FragChangedListener extends FragmentHost {

    /**
     * 替换当前页面, 不入返回栈
     */
    void replaceFragment(BaseFragment fragment, int channelId);

    /**
     * 打开该渠道的充值页面
     */
    void switchChannel(int channelId);

    /**
     * Activity 重建时页面是否恢复上次的状态
     */
    boolean shouldRestore();

    /**
     * 当前页面改用了另一个渠道
     */
    void onChannelChanged(int channelId);
}
