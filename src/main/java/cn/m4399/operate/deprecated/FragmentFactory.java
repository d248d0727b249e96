/*
 * Builds the Fragment for a page type and attaches the given Bundle as its arguments; the caller
 * still has to add the returned fragment to a container.
 */
package cn.m4399.operate.deprecated;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.m4399.operate.recharge.ui.fragment.other.ChannelSelectFragment;
import cn.m4399.operate.recharge.ui.fragment.other.MainFragment;

/**
 * CommonActivity 按类型创建的页面: 6 为渠道列表, 其他为收银台
 */
public class FragmentFactory {

    public static Fragment createFragment(int type, Bundle args) {
        Fragment fragment = type == 6 ? new ChannelSelectFragment() : new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
