/*
 * Defines the dot-separated keys that name actions in error and event reports, grouped by area:
 * init, login, pay and operate. PopWindowController, for example, passes OPERATE_POPWINDOW_CREATE
 * to ErrorReporter.setAction when building the floating window throws.
 */
package cn.m4399.operate;

/**
 * 事件 Key 统一定义
 */
public class ActionKeys {
    public static final String INIT_CONFIG = "init.config";
    public static final String INIT_UPDATE = "init.update";
    public static final String LOGIN_WEB_REQUEST_URL = "login.web.request_url";
    public static final String LOGIN_WEB_VALIDATE_MAIN = "login.web.validate_main";

    public static final String LOGIN_WEB_VALIDATE_BACKUP = "login.web.validate_backup";

    public static final String LOGIN_WEB_LOAD_URL = "login.web.load_url";
    public static final String LOGIN_WEB_INTERCEPT_URL = "login.web.intercept_url";
    public static final String LOGIN_WEB_CALLBACK = "login.web.calllback";
    public static final String LOGIN_AUTH_LAUNCH_APP = "login.auth.launch_app";
    public static final String LOGIN_AUTH_REFRESH_TOKEN = "login.auth.refresh_token";
    public static final String PAY_PRECHECK = "pay.precheck";
    public static final String PAY_ORDER = "pay.order";
    public static final String PAY_THIRD_QQ_LAUNCH_APP = "pay.third.qq.launch_app";
    public static final String PAY_THIRD_WECHAT_REQUEST_SCHEME = "pay.third.wechat.request_scheme";
    public static final String PAY_THIRD_WECHAT_LAUNCH_APP = "pay.third.wechat.launch_app";
    /**
     * A template, not a finished key: the %s placeholder must be filled with a channel name, for
     * example through String.format, before it is reported. PAY_THIRD_LOAD_URL below works the
     * same way.
     */
    public static final String PAY_THIRD_INVOKE_API = "pay.third.%s.invoke_api";
    public static final String PAY_THIRD_LOAD_URL = "pay.third.%s.load_url";

    public static final String OPERATE_POPWINDOW_CREATE = "operate.popwindow.create";
    public static final String OPERATE_GAMEBOX_LAUNCH_APP = "operate.gamebox.launch_app";

    public static final String OPERATE_WEB_LOAD_URL = "operate.web.load_url";
}
