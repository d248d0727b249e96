/*
 * Collects the server API method names as constants and the mutable base addresses from which
 * updataUrl derives endpoint and page URLs. Both bases start empty, and each derived field stays
 * null until updataUrl first runs. A derived field goes stale if a base changes and updataUrl is
 * not called again.
 */
package com.sp.sdk.logic;

/**
 * 常量: 接口方法名与地址
 */
public class Constant {

    public static String TAG = "SPSDK";

    /**
     * 接口域名, 由 plugin_config 的 SDK_URL 解出, 域名切换时会被替换
     */
    public static String BASE_URL = "";
    /**
     * H5 页面域名
     */
    public static String BASE_H5_URL = "";
    public static String Session_id = "";
    /**
     * 支付长连接地址, 登录后由 ws_host/ws_port 拼出
     */
    public static String WEBSOCKET_URL = "";

    /**
     * 加在包名后, 即清单中声明的签名级权限; Android 13 以前 SDK 自己的广播接收器只收持有它的发送者
     */
    public static final String RECEIVER_PERMISSION_SUFFIX = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    // 接口方法名
    public static final String DEVICE_ACTIVE = "device_active";
    public static final String SDK_CONFIG = "sdk_config";
    public static final String ADVERTISE_CONFIG = "advertise_config";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String PHONE_LOGIN = "phone_login";
    public static final String GET_PASSWORD = "get_password";
    public static final String CHANGE_PASSWORD = "change_password";
    public static final String BINDING_PHONE = "binding_phone";
    public static final String REAL_NAME_AUTHENTICATION = "real_name_authentication";
    public static final String ANTI_ADDICTION = "anti_addiction";
    public static final String BEHAVIOR_RECORD_LOGIN = "behavior_record_login";
    public static final String BEHAVIOR_RECORD_LOOUT = "behavior_record_logout";
    public static final String PRODUCE_QRCODE = "produce_qrcode";
    public static final String VERIFY_QRCODE = "verify_qrcode";
    public static final String PAY_SUBMIT = "pay_submit";
    public static final String PAY_STATUS_QUERY = "pay_status_query";
    public static final String VALID_USER = "valid_user";
    public static final String ENTER_GAME = "enter_game";
    public static final String ENTER_ROLE = "enter_role";
    public static final String ENTER_LEVEL = "enter_level";
    public static final String REWARD_CONFIG = "reward_config";
    public static final String REWARD_DETAIL = "reward_detail";
    public static final String REWARD_RECEIVE = "reward_receive";
    public static final String SDK_FILTER_SWITCH = "sdk_filter_switch";
    public static final String SDK_PAY_SWITCH = "sdk_pay_switch";
    public static final String COMBINE_SDK_LOGIN = "combine_sdk_login";
    /**
     * Several prefixes below are completed by appending a channel name or pay code, so their
     * trailing "_" must stay.
     */
    public static final String COMBINE_SDK_PAY = "combine_sdk_pay";
    /**
     * 后接渠道名
     */
    public static final String PLATFORM_SDK_LOGIN = "platform_sdk_login_";
    /**
     * 后接渠道支付编码
     */
    public static final String CHANNEL_SDK_PAY = "channel_sdk_pay_";

    // 长连接路径, 后接参数
    public static final String WEBSOCKET_URLDATA = "/ws/pay?";
    /**
     * Both long-connection paths end in "?", so a query string is appended directly with no
     * separator.
     */
    public static final String WEBSOCKET_LOGIN_URLDATA = "/ws/login?";

    // 由 BASE_URL 拼出的地址
    public static String SCROLL_TEXT_URL;
    public static String WEBSOCKET_PAYMSG_URL;
    public static String IMG_CODE_URL;

    // 由 BASE_H5_URL 拼出的页面
    public static String LOGIN_H5;
    public static String GET_PASSWORD_PAGE;
    public static String USER_CENTER;
    /**
     * 后接游戏 id
     */
    public static String GAME_GIFT;
    public static String CUSTOMER_SERVICE;
    public static String TASK_CENTER_URL;
    public static String CUSTOMER_AGREEMENT;

    /**
     * 域名变化后重新拼出各地址
     */
    public static void updataUrl() {
        // BASE_URL is joined with no separator, so it needs a trailing slash: a base of h/ gives
        // h/notice/scroll.
        SCROLL_TEXT_URL = BASE_URL + "notice/scroll";
        WEBSOCKET_PAYMSG_URL = BASE_URL + "pay/message";
        IMG_CODE_URL = BASE_URL + "captcha/image";
        // These page paths start with a slash, so BASE_H5_URL must not end with one: a base of h
        // gives h/login.
        LOGIN_H5 = BASE_H5_URL + "/login";
        GET_PASSWORD_PAGE = BASE_H5_URL + "/password";
        USER_CENTER = BASE_H5_URL + "/user";
        // The trailing slash stays because the game id is appended to GAME_GIFT by its callers.
        GAME_GIFT = BASE_H5_URL + "/gift/";
        CUSTOMER_SERVICE = BASE_H5_URL + "/service";
        TASK_CENTER_URL = BASE_H5_URL + "/task";
        CUSTOMER_AGREEMENT = BASE_H5_URL + "/agreement";
    }
}
