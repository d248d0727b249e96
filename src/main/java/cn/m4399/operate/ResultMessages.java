/*
 * Collects shared constants and the SDK's numeric result codes, grouped in ranges by area, plus a
 * table from codes to localized strings read from resources.
 */
package cn.m4399.operate;

import android.util.SparseArray;

public class ResultMessages {
    public static final String SDK_TAG = "m4399SDK";
    /**
     * Same value as CODE_ERROR, -1, so the two can't be told apart once both pass through one int.
     */
    public static final int NO_VALUE = -1;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int MAX_CACHE_BYTES = 1024 * 1024;
    /**
     * 15,000 milliseconds, that is 15 seconds.
     */
    public static final int TIMEOUT_MS = 1000 * 15;

    public static final String SCREEN_OFF_ACTION = "SCREEN_OFF";
    public static final String SCREEN_UNLOCK_ACTION = "SCREEN_UNLOCK";

    /**
     * 网络异常。
     */
    public static final int CODE_NO_NETWORK = -2;
    /**
     * 通用错误。
     */
    public static final int CODE_ERROR = -1;
    /**
     * 成功。
     */
    public static final int CODE_OK = 0;

    /**
     * Login codes use 16 to 25, update codes 48 to 54 and pay codes 66 to 69.
     */
    public static final int CODE_LOGIN_SUCCESS = 16;
    public static final int CODE_LOGIN_FAILED_OAUTH = 17;
    public static final int CODE_LOGIN_CANCELLED = 18;
    /**
     * 已经登录， message: 已经登录。
     */
    public static final int CODE_ALREADY_LOGGED_IN = 20;
    /**
     * sdk 未初始化, message: sdk 尚未初始化
     */
    public static final int CODE_NOT_INITED = 21;
    /**
     * 一键登录异常
     */
    public static final int CODE_LOGIN_ONE_KEY_FAILED = 22;

    /**
     * 会话过期
     */
    public static final int CODE_SESSION_EXPIRED = 23;
    public static final int CODE_LOGIN_FAILED_KNOWN = 25;


    /**
     * 宿主进程被杀
     */
    public static final int CODE_PROCESS_KILLED = -153;

    /**
     * The logout codes, 10207 and 200, sit outside those ranges.
     */
    public static final int CODE_LOGOUT_FAILED = 10207;
    public static final int CODE_LOGOUT_SUCCESS = 200;

    /**
     * 更新成功，下载完成。message: 更新成功，下载完成。
     */
    public static final int CODE_UPDATE_SUCCESS = 48;
    /**
     * 游戏为最新版本 message：游戏为最新版本
     */
    public static final int CODE_UPDATE_NONE = 49;
    /**
     * 用户取消更新
     */
    public static final int CODE_UPDATE_CANCELLED = 50;
    /**
     * 立即下载
     */
    public static final int CODE_UPDATE_NOW = 51;
    /**
     * 下载成功
     */
    public static final int CODE_DOWNLOAD_SUCCESS = 52;
    /**
     * 检查更新出错
     */
    public static final int CODE_UPDATE_CHECK_ERROR = 53;
    /**
     * 更新下载失败
     */
    public static final int CODE_DOWNLOAD_ERROR = 54;

    public static final int CODE_PAY_INIT_ERROR = 66;
    /**
     * The reserved codes 67 and 68, like CODE_ERROR, CODE_OK and CODE_SESSION_EXPIRED, get no
     * entry below, so messages.get returns null for them.
     */
    public static final int CODE_PAY_RESERVED_67 = 67;
    public static final int CODE_PAY_RESERVED_68 = 68;
    public static final int CODE_PAY_FETCH_TOKEN = 69;

    /**
     * Maps a result code to its localized message. The map is filled once when the class loads, so
     * ResourceUtil must be ready before first use. It is public and mutable.
     */
    public static SparseArray<String> messages = new SparseArray<>();

    static {

        // Keys are the codes above and values the resolved strings; each put replaces any earlier
        // value for its key.
        messages.put(CODE_NO_NETWORK, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_no_network")));

        // 登录
        messages.put(CODE_LOGIN_SUCCESS, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_login_success")));
        messages.put(CODE_LOGIN_FAILED_KNOWN,
                ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_login_failed_error_known")));
        messages.put(CODE_LOGIN_FAILED_OAUTH,
                ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_sdk_login_failed_unable_access_oauth2")));
        messages.put(CODE_ALREADY_LOGGED_IN, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_login_already_login")));
        messages.put(CODE_NOT_INITED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_checking_error_not_inited")));

        // login cancelled
        messages.put(CODE_LOGIN_CANCELLED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_login_failed_user_cancelled")));

        messages.put(CODE_LOGIN_ONE_KEY_FAILED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_login_failed_one_key")));

        // 登出相关
        messages.put(CODE_LOGOUT_SUCCESS, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_logout_success")));
        messages.put(CODE_LOGOUT_FAILED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_logout_failed")));

        // 更新相关
        messages.put(CODE_UPDATE_SUCCESS, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_sdk_update_success")));
        messages.put(CODE_UPDATE_NONE, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_update_result_no_update")));
        messages.put(CODE_UPDATE_CANCELLED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_update_result_user_canclled")));
        messages.put(CODE_UPDATE_NOW, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_update_result_update_now")));
        messages.put(CODE_DOWNLOAD_SUCCESS, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_update_result_download_success")));
        messages.put(CODE_UPDATE_CHECK_ERROR, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_update_result_check_error")));
        messages.put(CODE_DOWNLOAD_ERROR, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_update_result_download_error")));

        // 支付失败。
        messages.put(CODE_PAY_INIT_ERROR, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_pay_failed_init_error")));
        messages.put(CODE_PAY_FETCH_TOKEN, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_pay_failed_fetch_token")));

        // SparseArray accepts negative keys, so -153 is stored like the others.
        messages.put(CODE_PROCESS_KILLED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_process_killed")));
    }
}
