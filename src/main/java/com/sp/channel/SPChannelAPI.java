/*
 * Maps the SDK's IChannelAPI calls onto OperateCenter. onCreate configures and initialises the
 * center from the plugin config and keeps the activity that login, pay and exit later use, so
 * onCreate has to run first. Every result goes back through the SDK's own callbacks, with status 1
 * for success and 404 for failure. Logout notices arrive through the init listener and are passed
 * to the listener stored by setLogoutListener. The activity-result, permission and lifecycle hooks
 * do nothing.
 */
package com.sp.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.IChannelAPI;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

/**
 * 渠道接口: 交给运营中心 cn.m4399.operate.OperateCenter.
 * plugin_config 的 OPERATE_GAME_KEY 为游戏在运营中心的 key, OPERATE_DEBUG 为 1 时打开调试.
 */
public class SPChannelAPI implements IChannelAPI {
    /**
     * Set in onCreate and passed to OperateCenter by login, pay and exit; if those run before
     * onCreate, they pass null.
     */
    private Activity activity;
    /**
     * Stays null until setLogoutListener is called, which is why the logout callback checks it.
     */
    private LogoutCallback logoutListener;

    @Override
    public void onCreate(Activity activity, Bundle bundle, ConfigParams configParams, final InitCallback initCallback) {
        this.activity = activity;
        OperateCenter center = OperateCenter.getInstance();
        // OPERATE_DEBUG must be exactly 1 to turn debugging on; any other value, such as 2, leaves
        // it off. The orientation is copied from the activity's requested orientation at this
        // moment.
        center.setConfig(new OperateCenterConfig.Builder(activity)
                .setGameKey(configParams.getString("OPERATE_GAME_KEY"))
                .setDebugEnabled(configParams.getInt("OPERATE_DEBUG") == 1)
                .setOrientation(activity.getRequestedOrientation())
                .build());
        center.init(activity, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean result, User user) {
                // Maps the boolean to the SDK's status codes: true gives 1 and false gives 404.
                // The user passed in here is not used.
                initCallback.onResult(result ? 1 : 404, result ? "初始化成功" : "初始化失败");
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
                // 游戏调用的注销由 MainController 自己通知; 这里只转达用户在运营中心里的注销
                if (fromUserCenter && logoutListener != null) {
                    logoutListener.onResult();
                }
            }

            // Account switches made in the center are not reported to the SDK.
            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
            }
        });
    }

    @Override
    public void login(final LoginCallback callback) {
        OperateCenter.getInstance().login(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int code, User user) {
                // On failure, only the status and the message from
                // OperateCenter.getResultMsg(code) are set. On success with a user, the user's
                // state becomes the session id, the uid becomes the token, and the timestamp is
                // the current Unix time in seconds.
                LoginResult result = new LoginResult();
                result.setStatus(success ? 1 : 404);
                result.setMsg(success ? "登录成功" : OperateCenter.getResultMsg(code));
                if (success && user != null) {
                    result.setUsername(user.getName());
                    result.setSession_id(user.getState());
                    result.setToken(user.getUid());
                    result.setTimestamp(System.currentTimeMillis() / 1000);
                }
                callback.onResult(result);
            }
        });
    }

    @Override
    public void logout() {
        OperateCenter.getInstance().logout();
    }

    @Override
    public void setLogoutListener(LogoutCallback listener) {
        logoutListener = listener;
    }

    /**
     * productId 为金额 (元, 与平台自己的支付相同), extendInfo 为游戏订单号
     */
    @Override
    public void pay(final String productId, final String productName, final String productDesc, final String extendInfo,
                    final PayCallback callback) {
        // productId must be a whole number of yuan. For example, " 6 " parses to 6 after trim,
        // while "6.00" or null throws and the amount falls back to 0, which is still sent to
        // recharge.
        int amount;
        try {
            amount = Integer.parseInt(productId.trim());
        } catch (Exception e) {
            amount = 0;
        }
        // A null extendInfo is sent as an empty string, but the callback below still reports the
        // original null.
        OperateCenter.getInstance().recharge(activity, amount, extendInfo == null ? "" : extendInfo, productName,
                new OperateCenter.OnRechargeFinishedListener() {
                    @Override
                    public void onRechargeFinished(boolean success, int code, String msg) {
                        // The order echoes the request fields back. Money and product id both
                        // carry the raw productId string, and result holds the center's numeric
                        // code as text.
                        PayOrder order = new PayOrder();
                        order.setStatus(success ? 1 : 404);
                        order.setMsg(msg);
                        order.setMoney(productId);
                        order.setProductid(productId);
                        order.setProductname(productName);
                        order.setProductdesc(productDesc);
                        order.setExtendInfo(extendInfo);
                        order.setResult(String.valueOf(code));
                        callback.onResult(order);
                    }
                });
    }

    @Override
    public void setGameData(GameData gameData) {
        // Only the server id is passed on; the rest of the game data is ignored.
        OperateCenter.getInstance().setServer(gameData.getServerid());
    }

    /**
     * 9 未实名 (或未登录), 11 成年, 10 未成年; 运营中心不给年龄
     */
    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        // The account is looked up only while logged in, so a logged-out player takes the
        // not-verified branch.
        User user = OperateCenter.getInstance().isLogin() ? OperateCenter.getInstance().getCurrentAccount() : null;
        // An idCardState of 0 means not verified. Any other value counts as verified, and
        // isIdCheckedReal then picks 11 or 10. The age argument is always 0.
        if (user == null || user.getIdCardState() == 0) {
            callback.onResult(9, 0, "未实名认证");
        } else {
            callback.onResult(user.isIdCheckedReal() ? 11 : 10, 0, "已实名认证");
        }
    }

    @Override
    public void exit(final ExitListener exitListener) {
        OperateCenter.getInstance().shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean quit) {
                // quit true gives 1; false gives 404, meaning the player stays in the game.
                exitListener.onExit(quit ? 1 : 404, quit ? "退出游戏" : "继续游戏");
            }
        });
    }

    /**
     * None of the remaining callbacks do any work for this channel.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
