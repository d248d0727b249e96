/*
 * Sets up recharge state and channel configuration from the game's JSON. init then loads the
 * player's order data into the shared Order and registers a listener that forwards the finish
 * event to the caller. It then opens the cashier page in CommonActivity.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.recharge.model.Order;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 充值中心: 载入渠道配置, 以订单数据打开收银台, 结束时回调结果
 */
public class RechargeManager {

    /**
     * 收银台页面类型
     */
    public static final int FRAGMENT_CASHIER = 1;

    private final Context context;
    /**
     * Off unless setDebugMode(true) is called; it only decides whether init logs the order data.
     */
    private boolean debugMode;

    public interface RechargeCallback {
        void onRechargeResult(boolean success, int code, String msg);
    }

    public RechargeManager(Context context) {
        this.context = context;
    }

    /**
     * 调试模式下记录提交的订单数据
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * 游戏配置的 recharge_config: 货币, 渠道等
     */
    public void loadRechargeConfig(JSONObject config) {
        // Recharge state is set up first, then the pay, channel-config and channel loaders run,
        // each reading the same config object.
        RechargeState.init(context);
        PayConfig.getInstance().load(config);
        ChannelConfigLoader.load(config);
        ChannelManager.load(config);
    }

    public void init(Activity activity, HashMap<String, String> data, final RechargeCallback callback) {
        if (debugMode) {
            Logger.debugObject(data);
        }
        Order.getInstance().loadFrom(data);
        // PayNotifier.listener is one static field, so each init replaces the listener of any
        // earlier call and only the newest callback hears the result.
        PayNotifier.listener = new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int code, String msg) {
                callback.onRechargeResult(success, code, msg);
            }
        };
        // FRAGMENT_CASHIER tells CommonActivity which page to show; the order is already loaded
        // before the activity starts.
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra(CommonActivity.FRAGMENT_TYPE, FRAGMENT_CASHIER);
        activity.startActivity(intent);
    }
}
