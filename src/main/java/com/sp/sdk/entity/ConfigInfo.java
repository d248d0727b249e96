/*
 * Data holder for remote configuration, with fields named like the JSON keys so Gson can fill them
 * by reflection. Only nativeX needs an explicit mapping, because native is a Java keyword.
 * Switches arrive either as ints or as strings such as examining, buoy and adult_verify, so
 * readers must compare each one with the matching type. Keys absent from the JSON keep Java
 * defaults: 0 for int, false for boolean, null for String and Object. VersionControl holds nested
 * update data, and toString builds a one-line dump.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/***
 * 接口接入配置参数对象
 */
public class ConfigInfo {

    /**
     * Stored as a String, so the review check is a text comparison such as
     * "1".equals(getExamining()). A missing key gives null rather than 0.
     */
    private String examining; //是否是审核 1审核
    private String buoy;    //是否开启悬浮
    /**
     * Int sub-switches read as 0 when the key is missing, so an absent switch behaves the same as
     * an explicit 0.
     */
    private int buoy_gift; //是否开启悬浮->礼包中心
    private int buoy_kefu; //是否开启悬浮->客服中心
    /**
     * Defaults to 0 when absent, which reads the same as an explicit 0 from the server.
     */
    private int update_switch; //是否开启版本更新开关
    private int channel_offline; //是否开启渠道下线
    /**
     * Held as a plain int; nothing in this class checks it against the listed codes, so any
     * integer the server sends is stored.
     */
    private int sensitive_area; //敏感地区 0 1 2 3 4 5 0：华南 1 华东  2 西南 3 华中 4 华北 5 西北 6 东北
    private int oauth_login_switch; //第三方登录开关
    private int anti_addiction; //是否开启渠道防沉迷
    /**
     * A String flag, while anti_addiction above is an int. A JSON number 1 is therefore read as
     * "1" here but as 1 there, and comparisons must match each type.
     */
    private String adult_verify; // 是否执行防沉迷 1执行
    private int adult_verify_skip; // 是否存在跳过防沉迷 1存在
    /**
     * Unlike the int switches, this is a real boolean, so the JSON must send a boolean value; a
     * missing key gives false.
     */
    private boolean anti_addiction_report_mock;// 是否开启模拟渠道SDK成人未成年人上报回调  ===>  渠道层可通过该开关来模拟 即true:模拟  false:走渠道回调(保持渠道有实现上报的回调设置)
    private String register_method; //渠道注册方式
    private int login_swift; //是否自动登录 1自动登录
    private boolean channel_callback; //渠道推广上报等回调开关 主要影响 SPUserUtils & SPPayUtils 中走渠道SDK入口的回调=====>预期为关闭，实现需要放到渠道层

    private int animation_switch; //开屏动画开关
    private int qrcode_login; //是否开启扫码登录
    /**
     * Both bounds are kept as raw strings; no date parsing or ordering check happens here.
     */
    private String login_verify_start; //实名认证 开始时间
    private String login_verify_end;   //实名认证结束时间
    private String enter_url;
    private String download_url;   // 下载地址
    private String update_url;     // 更新地址
    private String update_content; // 更新内容
    private String update_imei;    // 更新IMEI
    /**
     * An int version, while VersionControl carries latest_version as a String, so the two cannot
     * be compared without converting one of them.
     */
    private int version_code;   //最新版本
    private String gm_url;
    private String gm_qq;
    private String sdk_url;
    private String user_protocol_url;//用户协议连接
    /**
     * 官网
     */
    private String site;
    /**
     * wap
     */
    private String mobile_site;
    /**
     * 后备下载链接
     */
    private String backup_app_url;
    private String gm_qq_group;
    private String gm_qq_group_key;
    private String gm_phone;
    /**
     * Typed as Object, so the JSON value may take any shape. Gson fills it with a String, Double,
     * Boolean, LinkedTreeMap or ArrayList depending on the token, and readers must check the
     * runtime type.
     */
    private Object wechat_mp;
    private Object wechat_mp_img;
    private String notice;
    private String user_action_set_id;
    private String secret_key;
    //今日头条
    private String jrtt_appid;
    private String jrtt_channel;
    private String jrtt_app_name;
    // JSON 中的字段名为 native
    @SerializedName("native")
    private String nativeX;
    private String bind_cellphone;
    /**
     * Nested object for update checks. It is null when the JSON has no version_control key, so
     * callers of getVersion_control must handle null.
     */
    private VersionControl version_control;

    public VersionControl getVersion_control(){
        return version_control;
    }

    /**
     * Replaces the whole nested object; passing null removes the update data.
     */
    public void setVersion_control(VersionControl version_control) {
        this.version_control = version_control;
    }

    /**
     * This and several other fields are declared between methods. Java allows that, and Gson reads
     * them exactly like the fields above.
     */
    private int buoy_distance;//悬浮球距离设置
    private String buoy_location; //悬浮球位置 左 left 右 right

    private String quit_copywriting; //游戏内退出 关闭按钮的文案

    public String getLogin_verify_start() {
        return login_verify_start;
    }

    public void setLogin_verify_start(String login_verify_start) {
        this.login_verify_start = login_verify_start;
    }

    /**
     * Reads the boolean field with a get prefix; a missing JSON key leaves it false.
     */
    public boolean getAnti_addiction_report_mock() {
        return anti_addiction_report_mock;
    }

    public void setAnti_addiction_report_mock(boolean anti_addiction_report_mock) {
        this.anti_addiction_report_mock = anti_addiction_report_mock;
    }

    public String getLogin_verify_end() {
        return login_verify_end;
    }

    public void setLogin_verify_end(String login_verify_end) {
        this.login_verify_end = login_verify_end;
    }

    //横屏动画
    private String animation_landscape;

    public String getAnimation_landscape() {
        return animation_landscape;
    }

    public void setAnimation_landscape(String animation_landscape) {
        this.animation_landscape = animation_landscape;
    }

    //竖屏动画
    private String animation_portrait;

    public String getAnimation_portrait() {
        return animation_portrait;
    }

    public void setAnimation_portrait(String animation_portrait) {
        this.animation_portrait = animation_portrait;
    }

    /**
     * Non-static inner class, so creating one in Java needs an enclosing instance, written
     * config.new VersionControl(). Its download_url is separate from the outer class's field of
     * the same name.
     */
    public class VersionControl{
        //更新地址
        private String download_url;

        /**
         * A missing key means false, so an update is not forced unless the server explicitly sends
         * true.
         */
        private boolean force_update;

        //最新版本
        private String latest_version;

        /**
         * Returned as the raw string, e.g. "1.2.10". Comparing such strings as text would put
         * "1.2.10" before "1.2.9", so ordering versions needs numeric parsing.
         */
        public String getLatest_version() {
            return latest_version;
        }

        /**
         * Gson writes fields directly and does not call these setters, so any logic added to a
         * setter would not run during parsing.
         */
        public void setLatest_version(String latest_version) {
            this.latest_version = latest_version;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public boolean isForce_update() {
            return force_update;
        }

        public void setForce_update(boolean force_update) {
            this.force_update = force_update;
        }
    }

    public String getQuit_copywriting() {
        return quit_copywriting;
    }

    public void setQuit_copywriting(String quit_copywriting) {
        this.quit_copywriting = quit_copywriting;
    }

    public int getBuoy_gift() {
        return buoy_gift;
    }

    public void setBuoy_gift(int buoy_gift) {
        this.buoy_gift = buoy_gift;
    }

    public int getBuoy_kefu() {
        return buoy_kefu;
    }

    public void setBuoy_kefu(int buoy_kefu) {
        this.buoy_kefu = buoy_kefu;
    }

    public int getAnti_addiction() {
        return anti_addiction;
    }
    public void setAnti_addiction(int anti_addiction) {
        this.anti_addiction = anti_addiction;
    }

    public String getExamining() {
        return examining;
    }
    public void setExamining(String examining) {
        this.examining = examining;
    }

    public String getBuoy() {
        return buoy;
    }
    public void setBuoy(String buoy) {
        this.buoy = buoy;
    }

    public int getUpdate_switch() {
        return update_switch;
    }
    public void setUpdate_switch(int update_switch) {
        this.update_switch = update_switch;
    }

    public int getChannel_offline() {
        return channel_offline;
    }
    public void setChannel_offline(int channel_offline) {
        this.channel_offline = channel_offline;
    }

    /**
     * 服务器用于初始化sdk接口
     */
    public String getSdk_url() { return sdk_url; }
    public void setSdk_url(String sdk_url) {this.sdk_url = sdk_url; }

    public String getRegister_method() {
        return register_method;
    }
    public void setRegister_method(String register_method) {
        this.register_method = register_method;
    }

    /**
     * An int flag, unlike adult_verify, which is a String; compare this one with 1, not "1".
     */
    public int getAdult_verify_skip() {
        return adult_verify_skip;
    }
    public void setAdult_verify_skip(int adult_verify_skip) {
        this.adult_verify_skip = adult_verify_skip;
    }

    private int login_time_limit; //防沉迷 游戏登录时长

    public int getLogin_time_limit() {
        return login_time_limit;
    }

    public void setLogin_time_limit(int login_time_limit) {
        this.login_time_limit = login_time_limit;
    }

    public int getSensitive_area() {
        return sensitive_area;
    }

    public void setSensitive_area(int sensitive_area) {
        this.sensitive_area = sensitive_area;
    }

    /**
     * The getter and setter appear above the field declaration; Java allows this because
     * declaration order only matters for field initializers.
     */
    public String getLogin_expression() {
        return login_expression;
    }
    public void setLogin_expression(String login_expression) {
        this.login_expression = login_expression;
    }

    /**
     * Kept as a raw expression string; this class neither parses nor evaluates it.
     */
    private String login_expression; // 进入游戏判断未实名认证表达式

    /**
     * Distance and location are independent fields. buoy_location is a free string, so a value
     * other than left or right is stored as-is.
     */
    public int getBuoy_distance() {
        return buoy_distance;
    }
    public void setBuoy_distance(int buoy_distance) {
        this.buoy_distance = buoy_distance;
    }

    public String getBuoy_location() {
        return buoy_location;
    }

    public void setBuoy_location(String buoy_location) {
        this.buoy_location = buoy_location;
    }

    public String getEnter_url() {
        return enter_url;
    }

    public void setEnter_url(String enter_url) {
        this.enter_url = enter_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    /**
     * update_url and download_url are separate from VersionControl.download_url; a value set here
     * is not visible through getVersion_control().
     */
    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public String getUpdate_imei() {
        return update_imei;
    }

    public void setUpdate_imei(String update_imei) {
        this.update_imei = update_imei;
    }

    public String getGm_url() {
        return gm_url;
    }

    public void setGm_url(String gm_url) {
        this.gm_url = gm_url;
    }

    public String getGm_qq() {
        return gm_qq;
    }

    public void setGm_qq(String gm_qq) {
        this.gm_qq = gm_qq;
    }

    public String getGm_qq_group() {
        return gm_qq_group;
    }

    public void setGm_qq_group(String gm_qq_group) {
        this.gm_qq_group = gm_qq_group;
    }

    public String getGm_qq_group_key() {
        return gm_qq_group_key;
    }

    public void setGm_qq_group_key(String gm_qq_group_key) {
        this.gm_qq_group_key = gm_qq_group_key;
    }

    public String getGm_phone() {
        return gm_phone;
    }

    public void setGm_phone(String gm_phone) {
        this.gm_phone = gm_phone;
    }

    /**
     * Returns whatever Gson built for the value, so a cast must match the JSON shape; for example,
     * a JSON object arrives as a Map, not a custom class.
     */
    public Object getWechat_mp() {
        return wechat_mp;
    }

    public void setWechat_mp(Object wechat_mp) {
        this.wechat_mp = wechat_mp;
    }

    public Object getWechat_mp_img() {
        return wechat_mp_img;
    }

    public void setWechat_mp_img(Object wechat_mp_img) {
        this.wechat_mp_img = wechat_mp_img;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getUser_action_set_id() {
        return user_action_set_id;
    }

    public void setUser_action_set_id(String user_action_set_id) {
        this.user_action_set_id = user_action_set_id;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getJrtt_appid() {
        return jrtt_appid;
    }

    public void setJrtt_appid(String jrtt_appid) {
        this.jrtt_appid = jrtt_appid;
    }

    public String getJrtt_channel() {
        return jrtt_channel;
    }

    public void setJrtt_channel(String jrtt_channel) {
        this.jrtt_channel = jrtt_channel;
    }

    public String getJrtt_app_name() {
        return jrtt_app_name;
    }

    public void setJrtt_app_name(String jrtt_app_name) {
        this.jrtt_app_name = jrtt_app_name;
    }

    public String getNativeX() {
        return nativeX;
    }

    public void setNativeX(String nativeX) {
        this.nativeX = nativeX;
    }

    public String getAdult_verify() {
        return adult_verify;
    }

    public void setAdult_verify(String adult_verify) {
        this.adult_verify = adult_verify;
    }

    public String getBind_cellphone() {
        return bind_cellphone;
    }

    public void setBind_cellphone(String bind_cellphone) {
        this.bind_cellphone = bind_cellphone;
    }

    /**
     * Returns 0 when login_swift is absent, so automatic login is on only when the server sends 1.
     */
    public int getLogin_swift() {
        return login_swift;
    }

    public void setLogin_swift(int login_swift) {
        this.login_swift = login_swift;
    }

    public String getBackup_app_url() {
        return backup_app_url;
    }

    public void setBackup_app_url(String backup_app_url) {
        this.backup_app_url = backup_app_url;
    }

    /**
     * Defaults to 0 when absent, so any positive version_code from the server compares greater
     * than a missing one.
     */
    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getMobile_site() {
        return mobile_site;
    }

    public void setMobile_site(String mobile_site) {
        this.mobile_site = mobile_site;
    }

    /**
     * This boolean getter uses the is prefix, while getAnti_addiction_report_mock uses get; both
     * simply return the field.
     */
    public boolean isChannel_callback() {
        return channel_callback;
    }

    public void setChannel_callback(boolean channel_callback) {
        this.channel_callback = channel_callback;
    }

    public int getOauth_login_switch() {
        return oauth_login_switch;
    }

    public void setOauth_login_switch(int oauth_login_switch) {
        this.oauth_login_switch = oauth_login_switch;
    }

    public int getAnimation_switch() {
        return animation_switch;
    }

    public void setAnimation_switch(int animation_switch) {
        this.animation_switch = animation_switch;
    }

    public int getQrcode_login() {
        return qrcode_login;
    }

    public void setQrcode_login(int qrcode_login) {
        this.qrcode_login = qrcode_login;
    }

    public String getUser_protocol_url() {
        return user_protocol_url;
    }

    public void setUser_protocol_url(String user_protocol_url) {
        this.user_protocol_url = user_protocol_url;
    }

    /**
     * Strings are wrapped in single quotes and numbers and booleans are printed bare, e.g. buoy
     * "1" shows as buoy='1' and null as buoy='null'. version_control prints through
     * Object.toString, giving the class name and hash code, because VersionControl does not
     * override it.
     */
    @Override
    public String toString() {
        return "ConfigInfo{" +
                "examining='" + examining + '\'' +
                ", buoy='" + buoy + '\'' +
                ", update_switch=" + update_switch +
                ", channel_offline=" + channel_offline +
                ", sensitive_area=" + sensitive_area +
                ", oauth_login_switch=" + oauth_login_switch +
                ", sdk_url='" + sdk_url + '\'' +
                ", register_method='" + register_method + '\'' +
                ", login_expression='" + login_expression + '\'' +
                ", enter_url='" + enter_url + '\'' +
                ", download_url='" + download_url + '\'' +
                ", update_url='" + update_url + '\'' +
                ", update_content='" + update_content + '\'' +
                ", update_imei='" + update_imei + '\'' +
                ", gm_url='" + gm_url + '\'' +
                ", gm_qq='" + gm_qq + '\'' +
                ", gm_qq_group='" + gm_qq_group + '\'' +
                ", gm_qq_group_key='" + gm_qq_group_key + '\'' +
                ", gm_phone='" + gm_phone + '\'' +
                ", wechat_mp=" + wechat_mp +
                ", wechat_mp_img=" + wechat_mp_img +
                ", notice='" + notice + '\'' +
                ", user_action_set_id='" + user_action_set_id + '\'' +
                ", secret_key='" + secret_key + '\'' +
                ", jrtt_appid='" + jrtt_appid + '\'' +
                ", jrtt_channel='" + jrtt_channel + '\'' +
                ", jrtt_app_name='" + jrtt_app_name + '\'' +
                ", nativeX='" + nativeX + '\'' +
                ", adult_verify='" + adult_verify + '\'' +
                ", anti_addiction=" + anti_addiction +
                ", bind_cellphone='" + bind_cellphone + '\'' +
                ", login_swift=" + login_swift +
                ", backup_app_url='" + backup_app_url + '\'' +
                ", version_code=" + version_code +
                ", site='" + site + '\'' +
                ", mobile_site='" + mobile_site + '\'' +
                ", buoy_distance=" + buoy_distance +
                ", buoy_location='" + buoy_location + '\'' +
                ", adult_verify_skip=" + adult_verify_skip +
                ", login_time_limit=" + login_time_limit +
                ", buoy_gift=" + buoy_gift +
                ", buoy_kefu=" + buoy_kefu +
                ", channel_callback=" + channel_callback +
                ", version_control=" + version_control +
                '}';
    }
}
