/*
 * Keeps the cashier's pay channels from recharge_config, keyed by the numeric channel id. load
 * rebuilds the map from scratch, and the getters return live objects that ChannelManager later
 * retypes when it builds its list. It also remembers the channel last chosen in the list.
 */
package cn.m4399.operate;

import android.util.SparseArray;

import cn.m4399.operate.recharge.model.PayIco;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 收银台的支付渠道 (按渠道 id), 以及在渠道列表里最后选中的渠道
 */
public class ChannelConfigLoader {

    private static final SparseArray<PayIco> channels = new SparseArray<>();
    /**
     * Holds this starting value until setLastChannelId is first called.
     */
    private static int lastChannelId = -10086;

    /**
     * recharge_config 的 channels: {"渠道id": {...}}
     */
    static void load(JSONObject config) {
        // Clearing first means a channel missing from the new config disappears instead of staying
        // from an earlier load.
        channels.clear();
        JSONObject json = config.optJSONObject("channels");
        if (json == null) {
            return;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key that is not a number maps to -1. Several such keys overwrite one another, and
            // only the last one read is kept.
            int sdkId = SettingsStore.parseIntOr(key, -1);
            channels.put(sdkId, new PayIco(sdkId, json.optJSONObject(key)));
        }
    }

    public static SparseArray<PayIco> getChannels() {
        return channels;
    }

    public static PayIco getChannel(int sdkId) {
        return channels.get(sdkId);
    }

    public static void setLastChannelId(int sdkId) {
        lastChannelId = sdkId;
    }

    public static int getLastChannelId() {
        return lastChannelId;
    }
}
