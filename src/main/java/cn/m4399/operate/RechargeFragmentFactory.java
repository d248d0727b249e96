/*
 * Maps payment channel ids to fragment factories in a static table and builds the payment fragment
 * for a channel. Both creators look up the channel and return null when it is unknown. They then
 * read the excess-payment setting, pick the factory by channel id and pass it the resolved pay
 * type. createFragment finds the type from RechargeState's last type, and createFragmentWithType
 * uses an explicit type id. A channel with no factory shows a long toast, and an invalid type is
 * printed; both then return null.
 */
package cn.m4399.operate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import cn.m4399.operate.recharge.model.PayType2;
import cn.m4399.operate.recharge.model.PayType;
import cn.m4399.operate.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;

public class RechargeFragmentFactory {
    /**
     * Public and mutable, so entries can be added or replaced at runtime; a put on an existing key
     * replaces the earlier factory.
     */
    public static SparseArray<FragmentFactory> fragmentFactories;

    static {
        fragmentFactories = new SparseArray<>();

        fragmentFactories.put(160, new AppPayFragmentFactory());
        fragmentFactories.put(161, new MultiCardMissFactory());
        fragmentFactories.put(162, new MultiCardMissFactory());
        fragmentFactories.put(163, new MultiCardMissFactory());

        fragmentFactories.put(79, new CommonPayFragmentFactory());
        fragmentFactories.put(80, new CommonPayFragmentFactory());
        fragmentFactories.put(149, new CommonPayFragmentFactory());
        fragmentFactories.put(116, new CommonPayFragmentFactory());
        fragmentFactories.put(117, new CommonPayFragmentFactory());
        fragmentFactories.put(118, new CommonPayFragmentFactory());
        // Keyed by PayChannelCodes.lastChannel as read at class load. If that equals a key put
        // earlier, this entry replaces it; if it equals 222, the later AppPayFragmentFactory wins.
        fragmentFactories.put(PayChannelCodes.lastChannel, new CommonPayFragmentFactory());
        fragmentFactories.put(222, new AppPayFragmentFactory());
    }

    public static TypeFragment createFragment(
            int channelId, Context context) {
        PayType2 channel = ChannelManager.getChannel(channelId);
        if (channel == null) {
            return null;
        }
        boolean excess = RechargeSettings.getInstance().isSupportExcess();
        Logger.debug(channelId  + ", unregister type: " + PayChannelCodes.lastChannel);

        // The int type is turned into text because findType takes a string, unlike getType below.
        String lastType = String.valueOf(RechargeState.getType());
        FragmentFactory factory;
        factory = fragmentFactories.get(channelId);
        Logger.error("Create fragment: [%S, %s]", lastType, channelId);
        try {
            if (factory != null) {
                return factory.create(excess, channel.findType(lastType));
            } else {
                // Toast.makeText needs a thread with a Looper, so callers reaching this branch
                // must run on one, usually the UI thread.
                Toast.makeText(context,
                        ResourceUtil.getStringRes("m4399_rec_pay_channel_unavailable"),
                        Toast.LENGTH_LONG).show();
            }
        } catch (PayType.InvalidTypeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TypeFragment createFragmentWithType(int channelId, int type, Context context) {
        PayType2 channel = ChannelManager.getChannel(channelId);
        if (channel == null) {
            return null;
        }

        boolean excess = RechargeSettings.getInstance().isSupportExcess();
        FragmentFactory factory;
        factory = fragmentFactories.get(channelId);
        Logger.error("Create fragment: [%S, %s]", type, channelId);
        try {
            if (factory != null) {
                return factory.create(excess, channel.getType(type));
            } else {
                Toast.makeText(context,
                        ResourceUtil.getStringRes("m4399_rec_pay_channel_unavailable"),
                        Toast.LENGTH_LONG).show();
            }
        } catch (PayType.InvalidTypeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
