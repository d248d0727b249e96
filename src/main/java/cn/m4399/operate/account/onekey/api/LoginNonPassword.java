package cn.m4399.operate.account.onekey.api;

import android.app.Activity;

import cn.m4399.operate.OneKeyLoginManager;

public class LoginNonPassword {

    /**
     * 获取SDK版本号。
     *
     * @return SDK版本号
     */
    public static String getVersion() {
        return OneKeyLoginManager.getVersion();
    }

    /**
     * 初始化一键登录，结果通过 listener 回调。
     */
    public static void init(Options options, Client client, OnResultListener listener) {
        // Completion is reported through listener, not by the return value; isInited can be polled
        // afterwards.
        OneKeyLoginManager.getInstance().init(options, client, listener);
    }

    /**
     * 是否已初始化完成。
     *
     * @return 初始化完成返回 {@code true}，否则返回 {@code false}。
     */
    public static boolean isInited() {
        return OneKeyLoginManager.getInstance().isInited();
    }

    /**
     * 检查一键登录功能是否可以使用，结果通过 listener 回调。
     */
    public static void canSupport(OnResultListener listener) {
        OneKeyLoginManager.getInstance().canSupport(listener);
    }

    /**
     * 获取当前 SIM 卡的运营商和打码手机号。
     *
     * @return 运营商和打码后的手机号等信息。
     */
    public static PreLoginStatus getPreLoginStatus() {
        return OneKeyLoginManager.getInstance().getPreLoginStatus();
    }

    /**
     * 使用默认界面启动一键登录。
     *
     * @param activity 当前 Activity。
     * @param listener 回调监听器。
     * @param negotiation 账号协议。
     */
    public static void login(Activity activity, OnLoginFinishedListener listener, AccountNegotiation negotiation) {
        // A new default LoginUiModel is used, so the layouts and app name come from its defaults.
        OneKeyLoginManager.getInstance().login(activity, listener, negotiation, new LoginUiModel());
    }

    /**
     * 使用自定义界面启动一键登录。
     *
     * @param activity 当前 Activity。
     * @param listener 回调监听器。
     * @param negotiation 账号协议。
     * @param uiModel 需要自定义的界面，如果都是默认的，请使用另一个重载的 API。
     */
    public static void login(Activity activity, OnLoginFinishedListener listener, AccountNegotiation negotiation,
                             LoginUiModel uiModel) {
        OneKeyLoginManager.getInstance().login(activity, listener, negotiation, uiModel);
    }
}
