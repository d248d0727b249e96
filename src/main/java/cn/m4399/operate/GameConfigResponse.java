/*
 * Parses the server's game configuration response. isSuccess accepts a body only when its code is
 * 200 and all four config sections exist under result. parse then keeps the raw token and builds
 * OperateConfig, PopwindowConfig and CommonConfig from their sections. Each nested class copies
 * its section into public fields in its constructor, turning integer flags into booleans and
 * applying defaults. The getters return null until parse has run.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.support.network.ResultParser;

import org.json.JSONObject;

public class GameConfigResponse implements ResultParser {
    private CommonConfig commonConfig;
    private PopwindowConfig popwindowConfig;
    private OperateConfig operateConfig;

    private JSONObject json;

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public PopwindowConfig getPopwindowConfig() {
        return popwindowConfig;
    }

    public JSONObject getJson() {
        return json;
    }

    public OperateConfig getOperateConfig() {
        return operateConfig;
    }

    /**
     * The HTTP code argument is not consulted; only the body's code value and the presence of the
     * four sections decide.
     */
    @Override
    public boolean isSuccess(int code, JSONObject body) {
        return new JsonChecker().requireValue(200, "code")
                .requireExists("result", "operate_config")
                .requireExists("result", "popwindow_config")
                .requireExists("result", "anti_indulge_config")
                .requireExists("result", "common_config")
                .check(body);
    }

    @Override
    public void parse(JSONObject token) {
        // Kept unchanged so getJson can return the whole token later.
        this.json = token;
        // 设置配置。
        operateConfig = new OperateConfig(token.optJSONObject("operate_config"));
        popwindowConfig = new PopwindowConfig(token.optJSONObject("popwindow_config"));
        commonConfig = new CommonConfig(token.optJSONObject("common_config"));
    }

    /**
     * Flat copy of operate_config. Most flags are true only when the integer is exactly 1. Missing
     * strings become "" through optString, and missing ints become 0 unless a default is given.
     */
    public static class OperateConfig {
        /**
         * Used when heartbeat_time_interval is absent or not numeric.
         */
        private static final int DEFAULT_HEARTBEAT_INTERVAL = 20;
        /**
         * Used when gamewatcher_time_interval is absent or not numeric.
         */
        private static final int DEFAULT_GAMEWATCHER_INTERVAL = 5;
        /**
         * captcha_switch must equal this exact value; 1 or any other value leaves captchaSwitch
         * false.
         */
        private static final int CAPTCHA_SWITCH_ON = 3;
        public JSONObject json;
        public int heartbeatInterval;
        public int gamewatcherInterval;
        public boolean captchaSwitch;
        public boolean customerServiceSwitch;
        public boolean gameboxAuthLogin;
        public String customerUrl;
        public String myCouponUrl;
        public String moreCouponUrl;
        public boolean guangzhouEnabled;

        public boolean autoUpdate;

        public boolean gameMtEnabled;
        public String gameMtTitle;
        public String gameMtContent;
        public boolean gameMtCancelable;
        public String gameUnion;
        public String gameName;
        public String gameClientId;
        public String gameCircleAction;
        public String giftAction;
        public String raidersAction;
        public String gameCircleWap;
        public String giftWap;
        public String raidersWap;

        public String customerTel;
        public String commonQq;
        public String commonQqUrl;

        public boolean gameShareSwitch;

        public String gamePingAddress;  // Ping 地址
        /**
         * True only when gamePingAddress is non-empty and is not the literal "0".
         */
        public boolean pingEnabled;
        public int pingThresholdLow;
        public int pingThresholdHigh;

        public int id;
        public boolean subAccountEnabled;
        public boolean suidEnabled;
        public JSONObject rechargeConfig;
        public String popLogo;
        public String popLogoAlt;
        public boolean upgradeCustomized;
        public boolean abnormalCheckEnabled;

        OperateConfig(JSONObject json) {
            this.json = json;

            // True when either of the two client keys holds a non-empty string.
            guangzhouEnabled = TextUtil.anyNotEmpty(
                    json.optString("guangzhou_client_key"), json.optString("guangzhou_client_id"));

            myCouponUrl = json.optString("my_coupon_url");
            moreCouponUrl = json.optString("more_coupon_url");
            // Like the other switches here, this is on only for exactly 1; values such as 2 or -1
            // count as off.
            customerServiceSwitch = json.optInt("switch_customer_service") == 1;
            customerUrl = json.optString("customer_url");
            gameMtEnabled = json.optInt("game_mt_state") == 1;

            gameboxAuthLogin = json.optInt("switch_gamebox_auth_login") == 1;
            autoUpdate = json.optInt("switch_auto_update") == 1;

            // 游戏维护公告
            gameMtTitle = json.optString("game_mt_title");
            gameMtContent = json.optString("game_mt_content");
            // 是否可取消维护公告  0、不可取消 1、可取消
            gameMtCancelable = json.optInt("game_mt_cancelable") == 1;

            // 心跳包上报间隔
            heartbeatInterval = json.optInt("heartbeat_time_interval", DEFAULT_HEARTBEAT_INTERVAL);
            // 游戏事件上报日志发送的时间间隔
            gamewatcherInterval = json.optInt("gamewatcher_time_interval",
                    DEFAULT_GAMEWATCHER_INTERVAL);

            // 验证码开关：3 为开启
            captchaSwitch = json.optInt("captcha_switch") == CAPTCHA_SWITCH_ON;

            // 游戏联合信息
            gameUnion = json.optString("game_union");

            gameName = json.optString("game_name");

            // 标识游戏
            gameClientId = json.optString("game_client_id");

            // 游戏圈ID及游戏圈对应控制项
            if (!json.isNull("game_circle_action")) {
                // Assigned only when the key exists with a non-null value. Otherwise
                // gameCircleAction stays null, unlike the other strings, which become "" when
                // missing.
                gameCircleAction = json.optString("game_circle_action");
            }

            // 礼包参数
            giftAction = json.optString("gift_action");

            raidersAction = json.optString("raiders_action");
            gameCircleWap = json.optString("game_circle_wap");
            giftWap = json.optString("gift_wap"); // “我的礼包”跳转Url
            raidersWap = json.optString("raiders_wap");
            customerTel = json.optString("customer_tel");
            commonQq = json.optString("common_qq");
            commonQqUrl = json.optString("common_qq_url");

            // 1：开启 0：关闭
            gameShareSwitch = json.optInt("game_share_switch") > 0;

            // Ping 服务域名
            gamePingAddress = json.optString("game_ping_address");
            // An absent threshold reads as "". That contains no ';', so both thresholds keep their
            // default of 0.
            String threshold = json.optString("game_ping_threshold", "");
            // 获得 Ping 阈值
            if (threshold.contains(";")) {
                // A value such as "50;200" gives low 50 and high 200. Parts after the second are
                // ignored, and a non-numeric part throws NumberFormatException out of the
                // constructor.
                pingThresholdLow = Integer.parseInt(threshold.split(";")[0]);
                pingThresholdHigh = Integer.parseInt(threshold.split(";")[1]);
            }

            // 是否开启 Ping
            pingEnabled = !TextUtils.isEmpty(gamePingAddress) && !"0".equals(gamePingAddress);

            id = json.optInt("id");
            subAccountEnabled = json.optInt("switch_sub_account") == 1;
            suidEnabled = json.optInt("switch_suid") == 1;
            // Kept as raw JSON; it is null when recharge_config is absent or is not an object.
            rechargeConfig = json.optJSONObject("recharge_config");
            popLogo = json.optString("pop_logo");
            popLogoAlt = json.optString("pop_logo_alt");
            upgradeCustomized = json.optInt("switch_upgrade_customized") == 1;
            abnormalCheckEnabled = json.optInt("switch_abnormal_check") == 1;
        }
    }

    /**
     * Read-only view of popwindow_config; every field is final and set once in the constructor.
     */
    public static class PopwindowConfig {
        public final String userCenterUrl;

        public final boolean assistEnabled;
        public final int boxId;

        public final String forumsId;
        public final boolean forumsIdValid;

        public final String circleId;
        public final boolean circleTypeFlag;

        // 游戏盒下载地址
        public final String storeDownloadUrl;
        // 下载游戏盒 Apk 的地址
        public final String storeApkDownloadUrl;

        PopwindowConfig(JSONObject json) {
            assistEnabled = json.optInt("game_assist_enabled") == 1;
            boxId = json.optInt("game_box_id", 0);
            // optInt turns a missing or non-numeric id into 0, so forumsId is always a decimal
            // string such as "0" or "1234".
            forumsId = String.valueOf(json.optInt("game_forums_id", 0));
            circleId = json.optString("game_circle_id");
            userCenterUrl = json.optString("user_center_url", ""); // 个人中心
            // Only type 1 sets the flag; an absent type counts as 0.
            circleTypeFlag = json.optInt("game_circle_type", 0) == 1;

            storeDownloadUrl = json.optString("gamestore_download_url");
            storeApkDownloadUrl = json.optString("gamestore_apk_download_url");

            // Depends on forumsId already being numeric: the default "0" gives false, and any
            // positive id gives true.
            forumsIdValid = SettingsStore.parseLongOr(forumsId, 0) > 0;
        }
    }

    /**
     * Copies the real-name section's text fields verbatim, each becoming "" when absent, and keeps
     * the raw JSON alongside them.
     */
    public static class RealnameConfig {
        public JSONObject json;
        public String title;
        public String lawContent;
        public String underAgeTips;
        public String cancelTips;
        public String demoRealname;
        public String demoIdcard;
        public String demoTips;

        RealnameConfig(JSONObject json) {
            this.json = json;
            lawContent = json.optString("law_content");
            title = json.optString("title");
            underAgeTips = json.optString("under_age_tips");
            cancelTips = json.optString("cancel_tips");
            demoRealname = json.optString("demo_realname");
            demoIdcard = json.optString("demo_idcard");
            demoTips = json.optString("demo_tips");
        }
    }

    public static class CommonConfig {
        public JSONObject json;
        // 优惠券配置
        public JSONObject couponConfig;
        /**
         * Boxed type, but the constructor always assigns a non-null value.
         */
        public Boolean moreCouponEnabled;
        public JSONObject captchaConfig;

        CommonConfig(JSONObject json) {
            this.json = json;
            couponConfig = json.optJSONObject("sdk_config_coupon");
            captchaConfig = json.optJSONObject("sdk_config_captcha");
            // Needs both a sdk_config_coupon object and more_coupon_enable equal to 1; the flag
            // alone leaves this false.
            moreCouponEnabled =
                    couponConfig != null && json.optInt("more_coupon_enable", 0) == 1;
        }
    }
}
