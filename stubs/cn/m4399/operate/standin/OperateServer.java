/*
 * Stand-in for the operate centre's servers (outside servers that can't be had here): an okhttp
 * MockWebServer on 127.0.0.1. With the setting key_server_environment on and
 * key_server_environment_address set to baseUrl(), ServerEnv sends "https://host/path" to
 * "<base>/host/path"; the answers come from the request and from what earlier requests stored.
 * Hosts routed with route(host, dispatcher) go to that dispatcher (the temporary-account server).
 * Every form request is kept: calls(path) gives its parameters.
 */
package cn.m4399.operate.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class OperateServer extends Dispatcher {
    /** Where the login page's form goes; the SDK catches this address and asks it itself. */
    public static final String CALLBACK_URL = "https://m.gameapi.example/openapi/oauth-callback.html";
    private static final String LOGIN_PAGE = "/openapi/oauth-login.html";
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Dispatcher> routes = new HashMap<>();
    private final Map<String, JSONObject> games = new HashMap<>();
    /** gamekey -> its popwindow_config: the floating ball and the user centre page */
    private final Map<String, JSONObject> popwindows = new HashMap<>();
    private final List<String[]> calls = new ArrayList<>();
    private final Map<String, Map<String, String>> params = new HashMap<>();
    /** login state -> username, while the session lasts */
    private final Map<String, String> states = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** captcha id -> its answer: the slider's gap x, the tap points, or the picture's code */
    private final Map<String, Object> captchas = new HashMap<>();
    /** tokens of passed captchas, each good for one login */
    private final Set<String> captchaTokens = new HashSet<>();
    /** phone -> the SMS code last sent to it */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private String newestCaptcha;
    private JSONObject notice;
    /** gamekey -> the game box's announcement beside the ball: time, title, content, url */
    private final Map<String, JSONObject> boxNotices = new HashMap<>();
    /** The game box's apk, at the address of the popwindow configuration. */
    public final byte[] gameBoxApk = new byte[150000];
    /** heartbeat token -> the duration it last reported */
    private final Map<String, Integer> heartbeats = new HashMap<>();
    private final Map<Integer, Version> versions = new HashMap<>();
    /** Play-time rules: heartbeat interval, a minor's seconds a day, the countdown before the end. */
    public int heartbeatInterval = 300;
    public int minorDailySeconds = 3600;
    public int warnSeconds = 300;
    /** pay token (from the pay index) -> username */
    private final Map<String, String> payTokens = new HashMap<>();
    /** recharge order id -> its order; paid only by a test's call */
    private final Map<String, PayOrder> orders = new LinkedHashMap<>();

    /**
     * A coupon: its value off an order, the least order it takes, the game it is for (null: any),
     * the seconds of play before it can be used; whether the user has been told of it, it is held
     * for an order, or spent.
     */
    public static class Coupon {
        public final String id;
        public final int quota, condition;
        public final String game;
        public int delay;
        /** Whether the user has been told of it (a new coupon is offered once after login). */
        public boolean announced;
        boolean locked, used;

        public Coupon(String id, int quota, int condition, String game, int delay) {
            this.id = id;
            this.quota = quota;
            this.condition = condition;
            this.game = game;
            this.delay = delay;
        }

        public boolean isUsed() {
            return used;
        }
    }

    /** Whether the one-key (carrier) login is switched on for the SDK (label-index sdk_third_login_swith). */
    public boolean oneKeyLogin;

    /** The coupon a paid order earns (null: none); claiming it gives the user a copy. */
    public Coupon payReward;

    /** A recharge order: its user, channel, amount and whether it is paid. */
    public static class PayOrder {
        public final String id;
        public final String uid;
        public final String payType;
        public final String money;
        /** The phone a carrier channel charges, the card number and password of a card channel. */
        public String phone, card, cardPassword;
        boolean paid;

        PayOrder(String id, String uid, String payType, String money) {
            this.id = id;
            this.uid = uid;
            this.payType = payType;
            this.money = money;
        }
    }

    /** refresh token -> username */
    private final Map<String, String> refreshTokens = new HashMap<>();

    /** A published version of the game: its code, name and apk, with the md5 the server states. */
    public static class Version {
        public final int code;
        public final String name;
        public final byte[] apk;
        public String md5;

        Version(int code, String name, byte[] apk) {
            this.code = code;
            this.name = name;
            this.apk = apk;
            this.md5 = okio.ByteString.of(apk).md5().hex();
        }
    }

    /** An account of the login server. */
    public static class User {
        public final String uid;
        public final String username;
        public String password;
        public String nick;
        public boolean activated = true;
        /** The server asks to sync the game's user to this account at its next login. */
        public boolean needsSync;
        public int phoneBound = 2;
        public String phone = "";
        /** The verified identity: real name and id number. */
        public String realName = "";
        public String idNumber = "";
        /** Seconds played today, as the heartbeats report them. */
        public int playedSeconds;
        boolean countingDown;
        public int vipLevel;
        /** The platform coins (youbi) this user holds. */
        public int youbi;
        /** The VIP profile: personal_realname, personal_birthday, personal_qq, personal_phone. */
        public final Map<String, String> profile = new HashMap<>();
        /** Feedback this user submitted. */
        public final List<String> complaints = new ArrayList<>();
        /** This user's coupons. */
        public final List<Coupon> coupons = new ArrayList<>();
        /** The id of the newest reply to this user's feedback; empty for none. */
        public String feedbackReply = "";
        /** Notices this user closed for good. */
        final Set<Integer> closedNotices = new HashSet<>();
        /** The check the server asks for at login: 0 none, 1 SMS, 2 slider, 3 tap points, 4 the outside service, 5 a message only. */
        public int verifyType;

        User(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.nick = "昵称" + username;
        }
    }
    private int failures;
    private int failureStatus;

    public OperateServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public String baseUrl() {
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public void route(String host, Dispatcher dispatcher) {
        routes.put(host, dispatcher);
    }

    /** A game the configuration server knows: the operate_config fields it answers with. */
    public synchronized JSONObject addGame(String gameKey) throws Exception {
        JSONObject operate = new JSONObject()
                .put("id", 1000 + games.size())
                .put("game_union", String.valueOf(Math.abs(gameKey.hashCode()) % 100000))
                .put("game_name", "Game " + gameKey)
                .put("game_client_id", "c" + Math.abs(gameKey.hashCode()))
                .put("heartbeat_time_interval", 20)
                .put("gamewatcher_time_interval", 5)
                .put("customer_url", baseUrl() + "m.api.example/service.html")
                .put("my_coupon_url", baseUrl() + "m.api.example/coupon/index.html")
                .put("recharge_config", new JSONObject()
                        .put("currency", new JSONObject().put("rate", 10).put("unit", "元宝"))
                        .put("channels", new JSONObject()
                                .put("0", channel("游币", 1, "1-50000", 0))
                                .put("54", channel("微信", 2, "1-50000", 0))
                                .put("77", channel("支付宝", 3, "1-50000", 0))
                                .put("68", channel("网银", 4, "1-50000", 0))
                                .put("126", channel("话费", 5, "10,20,50", 0))
                                .put("39", channel("QQ钱包", 6, "1-50000", 0))
                                .put("79", channel("短信", 7, "1-50000", 0))
                                .put("80", channel("联通短信", 8, "10,20,30,50,60,100", 0))
                                .put("149", channel("电信短信", 9, "10,20,30,50,60,100", 0))
                                .put("116", channel("移动话费", 10, "10,20,30,50,60,100", 0))
                                .put("161", channel("骏卡", 11, "10,20,30,50,60,100", 0))
                                .put("162", channel("盛付通卡", 12, "10,20,30,50,60,100", 0))
                                .put("160", channel("一卡通", 13, "10,20,30,50,60,100", 0))));
        games.put(gameKey, operate);
        popwindows.put(gameKey, new JSONObject().put("game_assist_enabled", 1)
                .put("user_center_url", baseUrl() + "m.api.example/usercenter/index.html")
                .put("game_forums_id", 1234).put("game_box_id", 5678)
                .put("gamestore_apk_download_url", baseUrl() + "gamebox.example/gamebox.apk"));
        return operate;
    }

    /** A pay channel of the cashier: name, place, the amounts it takes, stat 1 when it is down for maintenance (a test's own change). */
    private JSONObject channel(String name, int rank, String amounts, int stat) throws Exception {
        return new JSONObject().put("sdk_name", name).put("sdk_rank", rank).put("sdk_allow_money", amounts)
                .put("stat", stat).put("starttime", "2020-01-01 00:00:00")
                .put("ico_url", baseUrl() + "pay.example/ico/" + rank + ".png");
    }

    public synchronized User addUser(String username, String password) {
        User user = new User(String.valueOf(30000001 + users.size()), username, password);
        users.put(username, user);
        return user;
    }

    /** A refresh token for this user, as the game-box app holds for its signed-in player. */
    public synchronized String refreshToken(String username) {
        String token = "rt" + UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(token, username);
        return token;
    }

    /** What the newest captcha shows (what a user sees in it): the gap's x, the points to tap, or the code. */
    public synchronized Object captchaAnswer() {
        return captchas.get(newestCaptcha);
    }

    /** The SMS code last sent to this phone (what its owner reads). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The game notice shown after login until a user closes it for good; null for none. */
    public synchronized void setNotice(int id, String title, String content) throws Exception {
        notice = new JSONObject().put("id", id).put("title", title).put("content", content);
    }

    /** The game box's announcement for this game, shown beside the ball once for its time. */
    public synchronized void setBoxNotice(String gameKey, String time, String title, String content, String url) throws Exception {
        boxNotices.put(gameKey, new JSONObject().put("time", time).put("title", title).put("content", content).put("url", url));
    }

    /** A new version of the game on the upgrade server. */
    public synchronized Version publishVersion(int code, String name, byte[] apk) {
        Version version = new Version(code, name, apk);
        versions.put(code, version);
        return version;
    }

    /** The server forgets every heartbeat token (as after a restart). */
    public synchronized void expireHeartbeats() {
        heartbeats.clear();
    }

    /** The user pays this order (on the bank's page, in the pay app or by the SMS "PAY <id>" to 1069<channel>). */
    public synchronized void pay(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** The orders created so far, oldest first. */
    public synchronized List<PayOrder> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The server ends this login (as when it expires). */
    public synchronized void endSession(String state) {
        states.remove(state);
    }

    /** Whether the server still holds this login state. */
    public synchronized boolean isSession(String state) {
        return states.containsKey(state);
    }

    /** The next count answers are this HTTP status. */
    public synchronized void failNext(int count, int status) {
        failures = count;
        failureStatus = status;
    }

    /** The parameters of each request to a path ending with this, oldest first. */
    public synchronized List<Map<String, String>> calls(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (String[] call : calls) {
            if (call[0].endsWith(path)) {
                found.add(params.get(call[1]));
            }
        }
        return found;
    }

    /** The login page: a form for browsers (the WebView names itself in X-Requested-With), a status for probes. */
    private MockResponse loginPage(RecordedRequest request) {
        if (request.getHeader("X-Requested-With") == null) {
            return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(
                "<html><head><title>登录</title></head><body>"
                        + "<form method=\"get\" action=\"" + CALLBACK_URL + "\">"
                        + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                        + "<button type=\"submit\">登录</button></form></body></html>");
    }

    /**
     * The web pages (user centre, feedback, change password, bind phone): a status for the SDK's
     * probe, a form for a browser (the WebView names itself in X-Requested-With), and for the form's
     * post a page whose body says result=success, or why not. The login state comes in the query or,
     * as the page's own field, with the post.
     */
    private synchronized MockResponse page(String path, RecordedRequest request) {
        MockResponse html = new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8");
        if (request.getHeader("X-Requested-With") == null) {
            return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}");
        }
        Map<String, String> form = form(request);
        if (!"POST".equals(request.getMethod())) {
            return html.setBody("<html><head><title>" + path + "</title></head><body><form method=\"post\">"
                    + "<input name=\"content\"/><input name=\"old_password\"/><input name=\"new_password\"/>"
                    + "<input name=\"phone\"/><input name=\"sms_code\"/></form></body></html>");
        }
        User user = session(form.get("state"));
        String result;
        if (user == null) {
            result = "请先登录";
        } else if (path.endsWith("/CHANGE_PASSWORD.html")) {
            boolean right = user.password.equals(form.get("old_password")) && form.get("new_password") != null;
            user.password = right ? form.get("new_password") : user.password;
            result = right ? "result=success" : "原密码错误";
        } else if (path.endsWith("/BIND_PHONE.html")) {
            JSONObject bound;
            try {
                bound = bindPhone(user, form.get("phone"), form.get("sms_code"));
            } catch (Exception e) {
                bound = null;
            }
            result = bound != null && bound.optInt("code") == 200 ? "result=success" : "短信验证码错误";
        } else {
            user.complaints.add(form.get("content"));
            result = "result=success";
        }
        return html.setBody("<html><body>" + result + "</body></html>");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String path = request.getRequestUrl().encodedPath();
        String host = path.split("/")[1];
        if (routes.containsKey(host)) {
            return routes.get(host).dispatch(request);
        }
        if (path.startsWith("/upgrade.example/apk/")) {
            return apk(Integer.parseInt(path.replaceAll("\\D", "")), request.getHeader("Range"));
        }
        if (path.equals("/gamebox.example/gamebox.apk")) {
            // the SDK asks with HEAD first, for a redirect: no body then
            return "HEAD".equals(request.getMethod()) ? new MockResponse() : download(gameBoxApk, request.getHeader("Range"));
        }
        if (path.equals("/pay.example/sdk_pay_page.php")) {
            return payPage(request.getRequestUrl().queryParameter("order"));
        }
        if (path.endsWith(LOGIN_PAGE)) {
            return loginPage(request);
        }
        if (!path.contains("/openapiv2/") && (path.startsWith("/m.api.example/") || path.startsWith("/m.sdk-api.example/page/"))) {
            return page(path, request);
        }
        synchronized (this) {
            Map<String, String> form = form(request);
            String id = String.valueOf(calls.size());
            calls.add(new String[]{path, id});
            params.put(id, form);
            if (failures > 0) {
                failures--;
                return new MockResponse().setResponseCode(failureStatus).setBody("unavailable");
            }
            try {
                JSONObject answer = answer(path.substring(host.length() + 1), form);
                return answer == null ? new MockResponse().setResponseCode(404).setBody("not found")
                        : new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(answer.toString());
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/openapiv2/game-conf.html":
                return gameConfig(new JSONObject(form.get("device")).optString("GAME_KEY"));
            case "/openapiv2/oauth.html":
                return oauth(form);
            case "/openapi/oauth-callback.html": {
                User user = form.get("username") == null ? null : users.get(form.get("username"));
                if (user != null && !user.password.equals(form.get("password"))) {
                    return status(92, "密码错误");
                }
                return user == null || user.verifyType == 0 || verified(user, form.get("captcha")) ? login(user) : verification(user);
            }
            case "/captcha/jigsaw.html":
                return jigsaw();
            case "/captcha/click.html":
                return clickCaptcha();
            case "/captcha/jigsaw-check.html":
            case "/captcha/click-check.html":
                return checkCaptcha(form.get("captchaId"), path.contains("jigsaw") ? decrypt(form.get("v")) : form.get("v"));
            case "/openapiv2/oauth-captcha.html":
                return imageCaptcha();
            case "/openapiv2/oauth-smPhoneSms.html":
                return sendSms(form.get("captcha_id"), form.get("captcha_code"), form.get("phone"));
            case "/openapiv2/oauth-getinfobyrefresh.html": {
                String username = refreshTokens.get(form.get("refresh_token"));
                return login(username == null ? null : users.get(username));
            }
            case "/openapiv2/oauth-activate.html":
                return session(form.get("state")) != null ? status(200, "success") : status(98, "登录状态已失效");
            case "/openapiv2/oauth-syncGameUser.html": {
                User user = session(form.get("state"));
                if (user == null) {
                    return status(98, "登录状态已失效");
                }
                user.needsSync = false;
                return status(200, "success").put("result", account(user, form.get("state")));
            }
            case "/openapiv2/label-index.html":
                return label(form.get("key"));
            case "/openapiv2/oauth-onekeyConfig.html":
                // the carriers' keys and the token-exchange address travel DES-encrypted under a key
                // that is blank in the client, so no config it can read is given
                return status(100, "success").put("result", new JSONObject().put("config", ""));
            case "/openapiv2/oauth-bindPhoneSms.html": {
                JSONObject sent = sendSms(form.get("captcha_id"), form.get("captcha_code"), form.get("phone"));
                return session(form.get("state")) == null ? status(607, "请先登录") : sent;
            }
            case "/openapiv2/oauth-doBindPhone.html":
                return bindPhone(session(form.get("state")), form.get("phone"), form.get("sms_code"));
            case "/openapiv2/complaint-notice.html": {
                User user = session(form.get("state"));
                return user == null || notice == null || user.closedNotices.contains(notice.getInt("id"))
                        ? status(10605, "暂无公告") : status(200, "success").put("result", notice);
            }
            case "/openapiv2/complaint-closeNotice.html": {
                User user = session(form.get("state"));
                if (user != null) {
                    user.closedNotices.add(Integer.parseInt(form.get("nid")));
                }
                return status(200, "success");
            }
            case "/openapiv2/oauth-realname.html":
                return realName(session(form.get("state")), form.get("real_name"), form.get("id_serial"));
            case "/openapiv2/check-upgrade.html":
                return checkUpgrade(Integer.parseInt(form.get("versioncode")));
            case "/openapiv2/complaint-newinformation.html": {
                User user = session(form.get("state"));
                return user == null || user.feedbackReply.isEmpty() ? status(100, "暂无新消息")
                        : status(200, "success").put("result", new JSONObject().put("id", user.feedbackReply));
            }
            case "/openapiv2/game-geturl.html":
                return session(form.get("state")) == null ? status(607, "请先登录") : status(200, "success")
                        .put("result", new JSONObject().put("url", baseUrl() + "m.api.example/" + form.get("type") + ".html"));
            case "/openapiv2/oauth-geturl.html": {
                String page = baseUrl() + "m.sdk-api.example/page/" + form.get("type") + ".html?state=" + form.get("state");
                return session(form.get("state")) == null ? status(607, "请先登录")
                        : status(200, "success").put("result", new JSONObject().put("url", page).put("url_backup", page + "&backup=1"));
            }
            case "/openapiv2/vipUser-info.html": {
                User user = session(form.get("state"));
                return user == null ? status(607, "请先登录") : status(200, "success").put("result", new JSONObject(user.profile));
            }
            case "/openapiv2/vipUser-setInfo.html": {
                User user = session(form.get("state"));
                if (user == null) {
                    return status(607, "请先登录");
                }
                for (String key : new String[]{"personal_realname", "personal_birthday", "personal_qq", "personal_phone"}) {
                    user.profile.put(key, form.get(key));
                }
                return status(200, "资料已保存");
            }
            case "/openapiv2/game-notice.html":
                return boxNotices.containsKey(form.get("gamekey"))
                        ? status(200, "success").put("result", boxNotices.get(form.get("gamekey"))) : status(100, "暂无通告");
            case "/openapiv2/coupon-delayed.html":
            case "/openapiv2/gbcoupon-getNew.html":
            case "/openapiv2/gbcoupon-payList.html":
            case "/openapiv2/coupon-use.html":
            case "/openapiv2/coupon-unlock.html":
            case "/openapiv2/gbcoupon-getNewPay.html":
                return coupons(path, session(form.get("state")), form);
            case "/online/heartbeat":
                return heartbeat(form.get("uid"), form.get("token"), form.get("duration"));
            case "/openapiv2/oauth-out.html":
                return states.remove(form.get("state")) != null ? status(200, "success") : status(98, "登录状态已失效");
            case "/sdk_pay_index.php":
                return payIndex(form);
            case "/sdk_pay_order.php":
                return payOrder(form);
            case "/sdk_pay_notify.php": {
                if ("wocode".equals(form.get("ac"))) {
                    return woCode(form);
                }
                PayOrder order = orders.get(form.get("porder"));
                if (order == null || !"display".equals(form.get("ac"))) {
                    return new JSONObject().put("stat", "fail").put("msg", "订单不存在");
                }
                return new JSONObject().put("stat", "success").put("porder", order.id)
                        .put("upstat", order.paid ? 1 : 0).put("order_stat", order.paid ? "1" : "0");
            }
            case "/sdk_youbi_balance.php": {
                User user = byToken(form.get("uid"), form.get("token"));
                return user == null ? status(606, "请先登录")
                        : status(200, "success").put("result", new JSONObject().put("balance", user.youbi + ".00"));
            }
            case "/playtime/collect.html":
            case "/playtime/report_error.html":
            case "/openapiv2/report-index.html":
                return status(200, "success");
            default:
                return null;
        }
    }

    /**
     * The coupon calls of a logged-in user: the delayed ones (with the seconds left), the newest
     * one not yet announced, the list for an amount (status 1 usable, 5 below its least order, 3
     * another game's), holding one for an order, releasing or spending it after the payment
     * (pay_state 0: paid), and the coupon a paid order earns and its claim.
     */
    private JSONObject coupons(String path, User user, Map<String, String> form) throws Exception {
        if (user == null) {
            return status(606, "请先登录");
        }
        String game = form.get("device") == null ? null : new JSONObject(form.get("device")).optString("GAME_KEY");
        JSONArray list = new JSONArray();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "coupon-delayed.html":
                for (Coupon coupon : unused(user)) {
                    if (coupon.delay > 0) {
                        list.put(new JSONObject().put("coupon_cid", coupon.id).put("coupon_delay", coupon.delay));
                    }
                }
                return list.length() == 0 ? status(100, "暂无延时优惠券") : status(200, "success").put("result", list);
            case "gbcoupon-getNew.html":
                for (Coupon coupon : unused(user)) {
                    if (!coupon.announced) {
                        coupon.announced = true;
                        return status(200, "success").put("result", new JSONObject().put("id", coupon.id).put("quota", coupon.quota)
                                .put("name", coupon.quota + "元代金券").put("min_recharge", coupon.condition).put("expire_time", "2099-12-31"));
                    }
                }
                return status(100, "暂无新代金券");
            case "gbcoupon-payList.html":
                for (Coupon coupon : unused(user)) {
                    if (coupon.delay <= 0) {
                        list.put(new JSONObject().put("id", coupon.id).put("name", coupon.quota + "元代金券").put("quota", coupon.quota)
                                .put("condition", coupon.condition).put("period", "2099-12-31").put("range", "全部游戏")
                                .put("status", usableState(coupon, Integer.parseInt(form.get("money")), game)));
                    }
                }
                return status(200, "success").put("result", new JSONObject().put("list", list));
            case "coupon-use.html": {
                Coupon coupon = unusedCoupon(user, form.get("coupon_id"));
                if (coupon == null) {
                    return status(100, "代金券不存在");
                }
                coupon.locked = coupon.delay <= 0 && !coupon.locked
                        && usableState(coupon, Integer.parseInt(form.get("pay_money")), game) == 1;
                return coupon.locked ? status(200, "success").put("result", "lock-" + coupon.id) : status(101, "代金券不可用");
            }
            case "coupon-unlock.html": {
                Coupon coupon = unusedCoupon(user, form.get("coupon_id"));
                if (coupon == null) {
                    return status(100, "代金券不存在");
                }
                coupon.used = "0".equals(form.get("pay_state"));
                coupon.locked = false;
                return status(200, "success");
            }
            default: // gbcoupon-getNewPay.html
                if (payReward == null) {
                    return status(100, "暂无代金券");
                }
                if (form.get("cid") != null) {
                    user.coupons.add(new Coupon(payReward.id + "-" + user.uid, payReward.quota, payReward.condition, payReward.game, 0));
                    return status(200, "领取成功");
                }
                return status(200, "success").put("result", new JSONObject().put("tip", "充值成功，送你一张代金券")
                        .put("quota", String.valueOf(payReward.quota)).put("condition", String.valueOf(payReward.condition))
                        .put("period", "2099-12-31").put("coupon_id", payReward.id).put("coupon_state", 1));
        }
    }

    /** A coupon's state for an order of this amount in this game: 1 usable, 5 below its least order, 3 another game's. */
    private static int usableState(Coupon coupon, int money, String game) {
        return coupon.game != null && !coupon.game.equals(game) ? 3 : money < coupon.condition ? 5 : 1;
    }

    private static List<Coupon> unused(User user) {
        List<Coupon> unused = new ArrayList<>();
        for (Coupon coupon : user.coupons) {
            if (!coupon.used) {
                unused.add(coupon);
            }
        }
        return unused;
    }

    private static Coupon unusedCoupon(User user, String id) {
        for (Coupon coupon : unused(user)) {
            if (coupon.id.equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    /** The user whose login gave this access token, or null. */
    private User byToken(String uid, String token) {
        for (String state : states.keySet()) {
            User user = session(state);
            if (user.uid.equals(uid) && ("t" + Integer.toHexString(state.hashCode())).equals(token)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The recharge's entry: a live login whose token and sign fit gets a pay token for its order.
     * The sign is md5(url-safe Base64 of game id, "77", amount, mark, uid, encoded username,
     * token)[8..24].
     */
    private JSONObject payIndex(Map<String, String> form) throws Exception {
        User user = session(form.get("state"));
        if (user == null || byToken(user.uid, form.get("token")) != user) {
            return status(606, "请先登录");
        }
        JSONObject game = games.get(new JSONObject(form.get("device")).optString("GAME_KEY"));
        String signed = game.optInt("id") + form.get("pay_type") + form.get("pay_money") + form.get("mark") + user.uid
                + java.net.URLEncoder.encode(user.username, "UTF-8") + form.get("token");
        String sign = okio.ByteString.encodeUtf8(Base64.getUrlEncoder().encodeToString(signed.getBytes("UTF-8")))
                .md5().hex().substring(8, 24);
        if (!sign.equals(form.get("sdk_sign"))) {
            return status(95, "签名错误");
        }
        String payToken = "pt" + calls.size();
        payTokens.put(payToken, user.username);
        return status(200, "success").put("result", new JSONObject().put("token", payToken));
    }

    /**
     * A channel's order for a pay token: its id, the bank page's address and the pay app's
     * parameters. An unknown token is refused with 4002.
     */
    private JSONObject payOrder(Map<String, String> form) throws Exception {
        User user = users.get(payTokens.get(form.get("token")));
        if (user == null || !user.uid.equals(form.get("uid"))) {
            return status(4002, "订单令牌无效");
        }
        // order ids carry the time of day they were made, then a number
        String id = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%07d", 1 + orders.size());
        PayOrder order = new PayOrder(id, user.uid, form.get("pay_type"), form.get("pay_money"));
        order.phone = form.get("phone");
        order.card = form.get("kastr");
        order.cardPassword = form.get("kapwd");
        orders.put(order.id, order);
        JSONObject result = new JSONObject().put("order", order.id);
        if ("80".equals(order.payType)) {
            // the carrier sends the order's SMS code to the phone
            smsCodes.put(order.phone, String.valueOf(100000 + random.nextInt(900000)));
            return status(200, "success").put("result", result.put("code", 200));
        }
        if ("116".equals(order.payType)) {
            return status(200, "success").put("result", result.put("merid", "m" + order.uid).put("appid", "a" + order.payType)
                    .put("payid", "p" + order.money).put("codeType", "1"));
        }
        String params = "out_trade_no=\"" + order.id + "\"&total_fee=\"" + order.money + "\"";
        // QQ wallet (39) is paid in the QQ app; the other channels on the bank's page
        String url = "39".equals(order.payType) ? "mqqapi://forward/url?porder=" + order.id
                : baseUrl() + "pay.example/sdk_pay_page.php?order=" + order.id + "&pay_type=" + order.payType;
        return status(200, "success").put("result", result
                .put("url", url)
                .put("params", params).put("sign", okio.ByteString.encodeUtf8(params).md5().hex())
                .put("phone_num", "1069" + order.payType).put("order_msg", "PAY " + order.id));
    }

    /** The carrier's check of the SMS code it sent for an order (channel 80); a right code pays the order. */
    private synchronized JSONObject woCode(Map<String, String> form) throws Exception {
        PayOrder order = orders.get(form.get("order"));
        if (order == null || !order.uid.equals(form.get("uid"))) {
            return new JSONObject().put("stat", "fail").put("error_msg", "订单不存在");
        }
        if (!form.get("code").equals(smsCodes.get(order.phone))) {
            return new JSONObject().put("stat", "fail").put("code", 110120).put("error_msg", "验证码错误");
        }
        order.paid = true;
        return new JSONObject().put("stat", "success");
    }

    /**
     * The page of an order: WeChat's (54) opens the WeChat app by its weixin: link; the others are
     * the bank's, whose form leads to the order's display address (for phone bills (126) with the
     * carrier's "SMS sent" message).
     */
    private synchronized MockResponse payPage(String orderId) {
        PayOrder order = orders.get(orderId);
        String body = order != null && "54".equals(order.payType)
                ? "<a href=\"weixin://wap/pay?prepayid=" + orderId + "\">打开微信</a>"
                : "<form method=\"get\" action=\"" + baseUrl() + "pay.example/sdk_pay_notify.php\">"
                + "<input type=\"hidden\" name=\"ac\" value=\"display\"/>"
                + "<input type=\"hidden\" name=\"porder\" value=\"" + orderId + "\"/>"
                + (order != null && "126".equals(order.payType) ? "<input type=\"hidden\" name=\"msg\" value=\"短信已发送\"/>" : "")
                + "<button type=\"submit\">支付</button></form>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8")
                .setBody("<html><head><title>支付</title></head><body>" + body + "</body></html>");
    }

    /** The user of a live login state, or null. */
    private User session(String state) {
        String username = state == null ? null : states.get(state);
        return username == null ? null : users.get(username);
    }

    private JSONObject account(User user, String state) throws Exception {
        return new JSONObject().put("uid", user.uid).put("state", state).put("username", user.username)
                .put("nick", user.nick).put("access_token", "t" + Integer.toHexString(state.hashCode()))
                .put("activated", user.activated).put("phone_bound", user.phoneBound).put("vip_level", user.vipLevel)
                .put("phone", user.phoneBound == 1 ? user.phone : "")
                // the identity it holds: checked (idcard_state 1) and whether of an adult
                .put("idcard_state", user.idNumber.isEmpty() ? 0 : 1)
                .put("id_checked_real", !user.idNumber.isEmpty() && age(user.idNumber) >= 18);
    }

    /** oauth.html: a live state is logged in (100), a refresh reloads it (200); otherwise the login pages (607). */
    private JSONObject oauth(Map<String, String> form) throws Exception {
        String state = form.get("state");
        User user = session(state);
        if ("1".equals(form.get("refresh"))) {
            return user == null ? status(98, "登录状态已失效") : status(200, "success").put("result", account(user, state));
        }
        if (user != null) {
            return status(100, "success").put("result", account(user, state));
        }
        String page = baseUrl() + "m.4399api.com" + LOGIN_PAGE;
        return status(607, "请登录").put("result", new JSONObject().put("login_url", page + "?display=sdk")
                .put("login_url_backup", page + "?display=sdk&backup=1").put("login_url_phone", page + "?display=sdk&type=phone")
                .put("login_url_backup_phone", page + "?display=sdk&type=phone&backup=1"));
    }

    /** Login needs a check first: the kind the user is marked for. */
    private JSONObject verification(User user) throws Exception {
        JSONObject verify = new JSONObject().put("type", user.verifyType).put("extra", "");
        if (user.verifyType == 2 || user.verifyType == 3) {
            verify.put("id", baseUrl() + "m.4399api.com/captcha/" + (user.verifyType == 2 ? "jigsaw" : "click") + ".html");
        }
        int code = user.verifyType == 5 ? 104 : user.verifyType == 1 ? 103 : 101;
        String masked = user.phone.length() == 11 ? user.phone.substring(0, 3) + "****" + user.phone.substring(7) : "";
        String message = user.verifyType == 5 ? "账号存在异常，请联系客服" : "账号存在风险，请完成验证";
        return status(code, message).put("result", new JSONObject().put("verify", verify).put("phone", masked));
    }

    /** The login retry's captcha: a passed captcha's token, or the user's phone with the SMS code sent to it. */
    private boolean verified(User user, String captcha) throws Exception {
        if (captcha == null) {
            return false;
        }
        JSONObject answer = new JSONObject(captcha);
        if ("1".equals(answer.optString("type"))) {
            return user.phone.equals(answer.optString("phone")) && answer.optString("sms_code").equals(smsCodes.remove(user.phone));
        }
        return captchaTokens.remove(answer.optString("v_token"));
    }

    private static String png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private String newCaptcha(Object answer) {
        String id = "c" + UUID.randomUUID().toString().replace("-", "");
        captchas.put(id, answer);
        newestCaptcha = id;
        return id;
    }

    /** A 300x150 picture with a 40x40 gap, and the piece that fills it. */
    private JSONObject jigsaw() throws Exception {
        int x = 60 + random.nextInt(180);
        int y = 10 + random.nextInt(100);
        BufferedImage picture = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(random.nextInt(0xffffff)));
            g.fillRect(i * 25, 0, 25, 150);
        }
        BufferedImage piece = picture.getSubimage(x, y, 40, 40);
        BufferedImage pieceCopy = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        pieceCopy.createGraphics().drawImage(piece, 0, 0, null);
        g.setColor(Color.WHITE);
        g.fillRect(x, y, 40, 40);
        return status(100, "success").put("result", new JSONObject().put("captchaId", newCaptcha(x))
                .put("bg", png(picture)).put("block", png(pieceCopy)).put("y", y));
    }

    /** A 544x306 picture with three characters to tap in order. */
    private JSONObject clickCaptcha() throws Exception {
        String chars = "山水风云日月";
        BufferedImage picture = new BufferedImage(544, 306, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        StringBuilder text = new StringBuilder();
        List<int[]> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            char c = chars.charAt(random.nextInt(chars.length()));
            int[] point = {40 + i * 170 + random.nextInt(80), 40 + random.nextInt(220)};
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(c), point[0], point[1]);
            text.append(c);
            points.add(point);
        }
        return status(100, "success").put("result", new JSONObject().put("captchaId", newCaptcha(points))
                .put("img", png(picture)).put("text", text.toString()));
    }

    /** A slider answer {"x":..} within 4 px of the gap, or tap points within 20 px of each character in order. */
    @SuppressWarnings("unchecked")
    private JSONObject checkCaptcha(String id, String answer) throws Exception {
        Object expected = captchas.remove(id);
        boolean passed = false;
        if (expected instanceof Integer && answer != null) {
            passed = Math.abs(new JSONObject(answer).optInt("x", -100) - (Integer) expected) <= 4;
        } else if (expected instanceof List && answer != null) {
            List<int[]> points = (List<int[]>) expected;
            JSONArray taps = new JSONObject(answer).optJSONArray("c");
            passed = taps != null && taps.length() == points.size();
            for (int i = 0; passed && i < taps.length(); i++) {
                JSONObject tap = taps.getJSONObject(i);
                passed = Math.abs(tap.optInt("x") - points.get(i)[0]) <= 20 && Math.abs(tap.optInt("y") - points.get(i)[1]) <= 20;
            }
        }
        if (!passed) {
            return status(101, "验证失败，请重试");
        }
        String token = "vt" + UUID.randomUUID().toString().replace("-", "");
        captchaTokens.add(token);
        return status(100, "success").put("result", new JSONObject().put("token", token));
    }

    /** The slider answer travels AES/CBC encrypted under the key the SDK holds. */
    private static String decrypt(String value) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("YOUR_AES_KEY".getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("79c83220d9974edf".getBytes()));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture code asked for before an SMS is sent. */
    private JSONObject imageCaptcha() throws Exception {
        String code = String.valueOf(1000 + random.nextInt(9000));
        BufferedImage picture = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.drawString(code, 30, 25);
        return status(200, "success").put("result", new JSONObject().put("captcha_id", newCaptcha(code)).put("image", png(picture)));
    }

    private JSONObject sendSms(String captchaId, String captchaCode, String phone) throws Exception {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return status(10211, "手机号码有误");
        }
        if (captchaCode == null || !captchaCode.equals(captchas.remove(captchaId))) {
            return status(10210, "图形验证码错误");
        }
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return status(200, "success");
    }

    /**
     * The play-time heartbeat: adds the seconds since the session's last report, then answers by
     * the user: 201 with the identity page for a visitor, 100 for an adult (203 if a countdown was
     * running), for a minor 201 with the rules on the session's first report, 202 with the
     * countdown inside the warning window and 202 with the closing dialog past the limit, else 200.
     */
    private JSONObject heartbeat(String uid, String token, String duration) throws Exception {
        User user = null;
        for (User candidate : users.values()) {
            user = candidate.uid.equals(uid) ? candidate : user;
        }
        if (user == null || token == null || (!token.isEmpty() && !heartbeats.containsKey(token))) {
            return status(402, "登录已过期");
        }
        boolean first = token.isEmpty();
        if (first) {
            token = "hb" + UUID.randomUUID().toString().replace("-", "");
            heartbeats.put(token, 0);
        }
        int reported = Integer.parseInt(duration);
        user.playedSeconds += Math.max(0, reported - heartbeats.get(token));
        heartbeats.put(token, reported);
        JSONObject result = new JSONObject().put("token", token).put("interval", heartbeatInterval);
        JSONObject exit = new JSONObject().put("text", "退出游戏").put("action", "exit_game");
        if (user.idNumber.isEmpty()) {
            JSONObject leave = new JSONObject().put("type", "action").put("title", "提示").put("tip_text", "未实名认证无法继续游戏")
                    .put("destroy_text", "").put("buttons", new JSONArray().put(exit).put(new JSONObject().put("text", "去实名").put("action", "wssfxx")));
            return status(201, "success").put("result", result.put("page", new JSONObject().put("title", "实名认证")
                    .put("name_label", "姓名").put("identify_label", "身份证号").put("commit", new JSONObject().put("text", "提交"))
                    .put("close", new JSONObject().put("url", "close"))
                    .put("close_button", new JSONObject().put("action", "new_popups").put("popup_key", "leave"))
                    .put("switch_account_button", new JSONObject().put("action", "switch_account")))
                    .put("page_params", new JSONObject().put("leave", leave)));
        }
        if (age(user.idNumber) >= 18) {
            boolean wasCounting = user.countingDown;
            user.countingDown = false;
            return wasCounting ? status(203, "success").put("result", result.put("bubble", new JSONObject().put("content", "已解除游戏时长限制")))
                    : status(100, "success").put("result", result);
        }
        int remain = minorDailySeconds - user.playedSeconds;
        JSONObject closing = new JSONObject().put("content", "今日游戏时间已用完").put("buttons", new JSONArray().put(exit));
        if (remain <= 0) {
            return status(202, "success").put("result", result.put("dialog", closing.put("timeout", true)));
        }
        JSONObject left = new JSONObject().put("content", "今日剩余游戏时间" + remain + "秒");
        if (remain <= warnSeconds && !user.countingDown) {
            user.countingDown = true;
            return status(202, "success").put("result", result.put("bubble", left).put("countdown", new JSONObject().put("remain", remain)
                    .put("dialog", closing).put("bubbles", new JSONArray().put(new JSONObject().put("threshold", 30)
                            .put("bubble", new JSONObject().put("content", "游戏时间还剩30秒"))))));
        }
        if (first) {
            return status(201, "success").put("result", result.put("bubble", left).put("dialog", new JSONObject()
                    .put("content", "未成年人每日游戏时长" + minorDailySeconds + "秒").put("buttons", new JSONArray()
                            .put(new JSONObject().put("text", "我知道了").put("action", "close_popup")))));
        }
        return status(200, "success").put("result", result);
    }

    /** Age in whole years from an id number's birth date. */
    private static int age(String id) {
        LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now()).getYears();
    }

    /** The newest version above the caller's, or 10501 when it has the newest. */
    private JSONObject checkUpgrade(int versionCode) throws Exception {
        Version newest = null;
        for (Version version : versions.values()) {
            newest = version.code > versionCode && (newest == null || version.code > newest.code) ? version : newest;
        }
        if (newest == null) {
            return status(10501, "已是最新版本");
        }
        return status(200, "success").put("result", new JSONObject().put("id", String.valueOf(newest.code))
                .put("version", newest.name).put("versioncode", newest.code).put("dateline", System.currentTimeMillis() / 1000)
                .put("is_compel", "0").put("applog", "新版本 " + newest.name).put("packag", "game-" + newest.code + ".apk")
                .put("md5_file", newest.md5).put("size", String.format("%.2fMB", newest.apk.length / 1048576f))
                .put("size_byte", newest.apk.length).put("downurl", baseUrl() + "upgrade.example/apk/" + newest.code + ".apk")
                .put("patch", ""));
    }

    /** A version's apk. */
    private synchronized MockResponse apk(int code, String range) {
        Version version = versions.get(code);
        return version == null ? new MockResponse().setResponseCode(404).setBody("not found") : download(version.apk, range);
    }

    /** An apk, or the part of it a Range asks for. */
    private static MockResponse download(byte[] apk, String range) {
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (start >= apk.length) {
            return new MockResponse().setResponseCode(416).setBody("");
        }
        okio.Buffer body = new okio.Buffer().write(apk, start, apk.length - start);
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(body);
        return range == null ? response : response.setResponseCode(206)
                .setHeader("Content-Range", "bytes " + start + "-" + (apk.length - 1) + "/" + apk.length);
    }

    /** The texts of a window, by key: the quick-login switch and the real-name dialogs. */
    private JSONObject label(String key) throws Exception {
        JSONObject result = new JSONObject();
        JSONObject ok = new JSONObject().put("name", "确定").put("func", "");
        if ("sdk_smrz_window".equals(key)) {
            result.put("title", "实名认证").put("law_content", "根据国家规定，游戏用户需进行实名认证")
                    .put("label_name", "姓名").put("label_idcard", "身份证号")
                    .put("demo_tips", new JSONObject().put("add", "请填写真实姓名和身份证号").put("update", "可修改实名信息"))
                    .put("btn_cancel", new JSONObject().put("name", "取消")).put("btn_ok", new JSONObject().put("name", "提交"));
        } else if ("sdk_smrz_window_cancle".equals(key)) {
            result.put("title", "提示").put("cancel_tip", "未实名认证将限制游戏时长").put("btn_ok", new JSONObject().put("name", "去认证"));
        } else if ("sdk_smrz_window_ok".equals(key)) {
            result.put("title", "提示").put("under_age_tip", "未成年人游戏时长受限").put("btn_ok", ok)
                    .put("btn_cancel", new JSONObject().put("name", "返回修改"));
        } else {
            result.put("func_switch", oneKeyLogin && "sdk_third_login_swith".equals(key) ? "1" : "");
        }
        return status(200, "success").put("result", result);
    }

    private JSONObject bindPhone(User user, String phone, String smsCode) throws Exception {
        if (user == null) {
            return status(607, "请先登录");
        }
        if (smsCode == null || !smsCode.equals(smsCodes.get(phone))) {
            return status(10212, "短信验证码错误");
        }
        smsCodes.remove(phone);
        user.phone = phone;
        user.phoneBound = 1;
        return status(200, "success");
    }

    /** A real name of 2 to 15 characters and an 18-character id number whose check code matches. */
    private JSONObject realName(User user, String name, String id) throws Exception {
        if (user == null) {
            return status(607, "请先登录");
        }
        if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}") || id == null || !validId(id)) {
            return status(10301, "实名信息有误，请核对后重新提交");
        }
        user.realName = name;
        user.idNumber = id;
        return status(200, "success").put("result", new JSONObject().put("id_info", new JSONObject()
                .put("id_checked_real", true).put("idcard_state", 1).put("idcard_editable", false)));
    }

    private static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] factors = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * factors[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** A new session state for a user who proved who he is (password or refresh token). */
    private JSONObject login(User user) throws Exception {
        if (user == null) {
            return status(91, "用户不存在");
        }
        String state = "st" + UUID.randomUUID().toString().replace("-", "");
        states.put(state, user.username);
        if (user.needsSync) {
            return status(102, "同步游戏账号").put("result", new JSONObject().put("user", account(user, state))
                    .put("config", new JSONObject().put("title", "同步游戏账号").put("content", "将本机游戏进度同步到 <b>" + user.username + "</b>")
                            .put("account", "账号：" + user.username).put("nickname", "昵称：" + user.nick)
                            .put("btn_ok", new JSONObject().put("name", "确认同步"))));
        }
        return status(100, "success").put("result", account(user, state));
    }

    private JSONObject gameConfig(String gameKey) throws Exception {
        JSONObject operate = games.get(gameKey);
        if (operate == null) {
            return status(1001, "游戏不存在");
        }
        return status(200, "success").put("result", new JSONObject()
                .put("operate_config", operate)
                .put("popwindow_config", popwindows.get(gameKey))
                .put("anti_indulge_config", new JSONObject())
                .put("common_config", new JSONObject()));
    }

    private static JSONObject status(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new LinkedHashMap<>();
        String query = request.getRequestUrl().encodedQuery();
        String body = request.getBody().readUtf8();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return form;
    }
}
