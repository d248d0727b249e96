/*
 * Stand-in for the SP platform server (an outside server that can't be had here): an okhttp
 * MockWebServer on 127.0.0.1. Every "method" call is a form POST of one field, data, to
 * <base>/sdk/api, holding {"method": ..., params} as JSON, or ["iv", AES cipher] of it; the answer is
 * ["iv", AES cipher] of the JSON reply, with the key the SDK holds in ParamsGenerate.ENCRYPT_KEY.
 * It also serves the notice (notice/scroll), the pay message (pay/message), the image captcha
 * (captcha/image), ranged downloads (download/...) and the two WebSockets (ws/pay, ws/login).
 * Answers come from the request and from what earlier requests stored: users, sessions, SMS codes,
 * orders, reward claims, QR codes. SMS codes are not sent anywhere: smsCode(phone) shows them.
 * Orders stay unpaid until a test calls pay(orderId); the pay page is a plain HTML stand-in.
 */
package com.sp.sdk.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class SpPlatformServer extends Dispatcher {

    private static final String DOMAIN_IV = "1234567890123456";
    private static final String PAY_SUBMIT = "pay_submit";

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final String key;

    private final Map<String, User> users = new HashMap<>();
    /** session id -> username */
    private final Map<String, String> sessions = new HashMap<>();
    /** username -> its latest session id */
    private final Map<String, String> latestSessions = new HashMap<>();
    /** phone -> last SMS code */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** qrcode uid -> null until scanned, then the scanning user */
    private final Map<String, String> qrCodes = new HashMap<>();
    private final Map<String, WebSocket> paySockets = new HashMap<>();
    private final Map<String, WebSocket> loginSockets = new HashMap<>();
    private final Map<String, byte[]> downloads = new HashMap<>();
    private final JSONObject config = new JSONObject();
    private final List<JSONObject> calls = new ArrayList<>();
    private final List<String[]> levelRewards = new ArrayList<>();
    private final List<String[]> payRewards = new ArrayList<>();
    private String captcha;
    private String lastRange;
    private JSONObject notice;
    private boolean configBroken;

    static class User {
        String password;
        String phone = "";
        String idCard = "";
        String token = UUID.randomUUID().toString();
        int level;
        double paid;
        double reward;
        final Set<String> claimed = new HashSet<>();
        final JSONArray detail = new JSONArray();
    }

    static class Order {
        String id;
        String session;
        String username;
        String amount;
        String product;
        String extra;
        boolean paid;
    }

    public SpPlatformServer(String encryptKey) {
        this.key = encryptKey;
        try {
            config.put("status", 0);
            config.put("login_swift", 1);
            config.put("qrcode_login", 1);
            config.put("adult_verify", "0");
            config.put("buoy", "1");
            config.put("native", "1");
            config.put("channel_offline", 0);
            config.put("update_switch", 0);
            config.put("anti_addiction", 0);
            config.put("buoy_gift", 1);
            config.put("buoy_kefu", 1);
            config.put("quit_copywriting", "确定要退出游戏吗?");
            config.put("gm_phone", "4000000000");
            config.put("gm_qq", "10000");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public SpPlatformServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Base URL, ending in "/". */
    public String baseUrl() {
        return server.url("/").toString();
    }

    /** The value plugin_config's SDK_URL takes for these domains (comma-separated, encrypted). */
    public static String sdkUrl(String domainKey, String... domains) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, domainKey, DOMAIN_IV)
                    .doFinal(String.join(",", domains).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field of SDK_CONFIG's config. */
    public synchronized void setConfig(String name, Object value) {
        try {
            config.put(name, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SDK_CONFIG answers a failure status while broken. */
    public synchronized void setConfigBroken(boolean broken) {
        configBroken = broken;
    }

    public synchronized void addUser(String username, String password) {
        User user = new User();
        user.password = password;
        users.put(username, user);
    }

    public synchronized void setPhone(String username, String phone) {
        users.get(username).phone = phone;
    }

    public synchronized void setIdCard(String username, String idCard) {
        users.get(username).idCard = idCard;
    }

    public synchronized String password(String username) {
        User user = users.get(username);
        return user == null ? null : user.password;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String captcha() {
        return captcha;
    }

    /** Level rewards (level, amount) and pay rewards (money, amount) that REWARD_CONFIG lists. */
    public synchronized void addLevelReward(String level, String amount) {
        levelRewards.add(new String[]{level, amount});
    }

    public synchronized void addPayReward(String money, String amount) {
        payRewards.add(new String[]{money, amount});
    }

    /** The notice the scroll-text URL answers; type 1 marquee, 2 dialog; times in seconds. */
    public synchronized void setNotice(int type, String text, String link, long start, long end) {
        try {
            notice = new JSONObject().put("status", 1).put("type", type).put("notice", text).put("link", link)
                    .put("start_time", start).put("end_time", end);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves bytes at download/name with Range support; returns the URL. */
    public synchronized String addDownload(String name, byte[] bytes) {
        downloads.put(name, bytes);
        return baseUrl() + "download/" + name;
    }

    /** The method calls received so far with this method name, in order ("pay_message" for the pay reports, "notice" for the notice). */
    public synchronized List<JSONObject> calls(String method) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject call : calls) {
            if (method.equals(call.optString("method"))) {
                list.add(call);
            }
        }
        return list;
    }

    /** The Range header of the latest download request. */
    public synchronized String lastRange() {
        return lastRange;
    }

    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    /** Marks the order paid and tells the pay socket of its session. */
    public synchronized void pay(String orderId) throws Exception {
        Order order = orders.get(orderId);
        order.paid = true;
        User user = users.get(order.username);
        boolean first = user != null && user.paid == 0;
        if (user != null) {
            user.paid += Double.parseDouble(order.amount);
        }
        WebSocket socket = paySockets.get(order.session);
        if (socket != null) {
            socket.send(new JSONObject().put("status", 0).put("order_id", order.id)
                    .put("server_paysum", user == null ? Double.parseDouble(order.amount) : user.paid)
                    .put("amount", order.amount).put("send", true).put("first_pay", first).toString());
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        try {
            if (path.equals("/sdk/api")) {
                JSONObject params = readData(form(request).get("data"));
                calls.add(params);
                if (PAY_SUBMIT.equals(params.optString("method"))) {
                    return paySubmit(params);
                }
                JSONObject reply = method(params);
                return new MockResponse().setBody(encrypt(reply.toString()));
            }
            if (path.equals("/notice/scroll")) {
                calls.add(new JSONObject(form(request)).put("method", "notice"));
                return new MockResponse().setBody(new JSONObject().put("data", notice == null ? JSONObject.NULL : notice).toString());
            }
            if (path.equals("/pay/message")) {
                calls.add(new JSONObject(form(request)).put("method", "pay_message"));
                return new MockResponse().setBody(new JSONObject().put("status", 0).toString());
            }
            if (path.equals("/captcha/image")) {
                captcha = digits(4);
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(captchaImage(captcha)));
            }
            if (path.startsWith("/download/")) {
                lastRange = request.getHeader("Range");
                return download(path.substring("/download/".length()), request.getHeader("Range"));
            }
            if (path.equals("/ws/pay")) {
                final String session = request.getRequestUrl().queryParameter("session_id");
                return new MockResponse().withWebSocketUpgrade(socketListener(paySockets, session));
            }
            if (path.equals("/ws/login")) {
                final String uid = request.getRequestUrl().queryParameter("qrcode_uid");
                return new MockResponse().withWebSocketUpgrade(socketListener(loginSockets, uid));
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private JSONObject method(JSONObject p) throws Exception {
        String method = p.optString("method");
        String sessionUser = sessions.get(p.optString("session_id"));
        User me = sessionUser == null ? null : users.get(sessionUser);
        switch (method) {
            case "sdk_config":
                if (configBroken) {
                    return status(-1, "config unavailable");
                }
                return new JSONObject().put("status", 0).put("config", new JSONObject(config.toString()));
            case "advertise_config":
                return new JSONObject().put("status", 0).put("config", new JSONObject());
            case "device_active":
            case "valid_user":
            case "enter_game":
            case "enter_role":
            case "behavior_record_login":
            case "behavior_record_logout":
                if (me != null && p.has("role_level")) {
                    me.level = p.optInt("role_level");
                }
                return status(0, "ok");
            case "enter_level":
                if (me != null) {
                    me.level = p.optInt("level");
                }
                return status(0, "ok");
            case "login":
                return login(p);
            case "register":
                return register(p.optString("username"), p.optString("password"));
            case "phone_login":
                return phoneLogin(p);
            case "get_password":
                return getPassword(p);
            case "change_password":
                if (me == null) {
                    return status(-1, "请先登录");
                }
                if (p.has("old_password") && !p.optString("old_password").equals(me.password)) {
                    return status(-1, "原密码错误");
                }
                me.password = p.optString("password");
                return status(0, "密码修改成功");
            case "binding_phone":
                if (me == null) {
                    return status(-1, "请先登录");
                }
                if ("1".equals(p.optString("step"))) {
                    return sendSms(p.optString("phone"));
                }
                if (!checkSms(p.optString("phone"), p.optString("captcha"))) {
                    return status(-1, "验证码错误");
                }
                me.phone = p.optString("phone");
                return status(0, "绑定成功");
            case "real_name_authentication":
                if (me == null) {
                    return status(-1, "请先登录");
                }
                if (age(p.optString("id_card")) < 0 || p.optString("name").isEmpty()) {
                    return status(-1, "身份信息有误");
                }
                me.idCard = p.optString("id_card");
                return status(0, "认证成功").put("age", age(me.idCard));
            case "anti_addiction":
                if (me == null) {
                    return status(-1, "请先登录");
                }
                if (me.idCard.isEmpty()) {
                    return status(-1, "未实名").put("is_adult", 0).put("age", 0);
                }
                int age = age(me.idCard);
                return status(0, "ok").put("is_adult", age >= 18 ? 1 : 0).put("age", age)
                        .put("is_holiday", holiday() ? 1 : 0).put("current_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            case "produce_qrcode": {
                String uid = UUID.randomUUID().toString().replace("-", "");
                qrCodes.put(uid, null);
                return status(0, "ok").put("data", new JSONObject().put("qrcode_uid", uid)
                        .put("ws_host", "127.0.0.1").put("ws_port", String.valueOf(server.getPort())));
            }
            case "verify_qrcode":
                return verifyQrcode(p, sessionUser);
            case "reward_config":
                return rewardConfig(me);
            case "reward_detail":
                return status(0, "ok").put("detail", me == null ? new JSONArray() : me.detail);
            case "reward_receive":
                return rewardReceive(p, me);
            default:
                return status(-1, "unknown method " + method);
        }
    }

    private JSONObject login(JSONObject p) throws Exception {
        User user = users.get(p.optString("username"));
        if (user == null) {
            return status(-2, "账号不存在");
        }
        if (!user.password.equals(p.optString("password"))) {
            return status(-1, "密码错误");
        }
        return loginReply(p.optString("username"), true);
    }

    private JSONObject loginReply(String username, boolean registered) throws Exception {
        User user = users.get(username);
        return loginInfo(username, user, newSession(username)).put("is_register_device", registered);
    }

    private JSONObject loginInfo(String username, User user, String session) throws Exception {
        return status(0, "登录成功").put("session_id", session).put("timestamp", System.currentTimeMillis() / 1000)
                .put("user", new JSONObject().put("username", username).put("token", user.token).put("phone", user.phone)
                        .put("id_card", user.idCard).put("ws_host", "127.0.0.1").put("ws_port", String.valueOf(server.getPort())));
    }

    /** Quick register sends the device id (with its dashes) as the username, so dashes are taken. */
    private JSONObject register(String username, String password) throws Exception {
        if (users.containsKey(username)) {
            return status(1, "账号已存在");
        }
        if (!username.matches("[A-Za-z0-9_-]{6,50}") || password.length() < 6) {
            return status(-1, "账号或密码格式错误");
        }
        addUser(username, password);
        return status(0, "注册成功");
    }

    private JSONObject phoneLogin(JSONObject p) throws Exception {
        String phone = p.optString("username");
        if (!phone.matches("1\\d{10}")) {
            return status(-1, "手机号格式错误");
        }
        if (p.optInt("send_captcha") == 1) {
            return sendSms(phone);
        }
        if (!checkSms(phone, p.optString("captcha"))) {
            return status(-1, "验证码错误");
        }
        String username = usernameOf(phone);
        boolean created = username == null;
        if (created) {
            username = phone;
            addUser(username, "");
            users.get(username).phone = phone;
        }
        // is_register_device: the phone already had an account; a new one goes on to set its password
        return loginReply(username, !created);
    }

    private JSONObject getPassword(JSONObject p) throws Exception {
        User user = users.get(p.optString("username"));
        if (user == null) {
            return status(-1, "账号不存在");
        }
        switch (p.optString("step")) {
            case "0":
                if (captcha == null || !captcha.equals(p.optString("captcha"))) {
                    return status(-1, "图形验证码错误");
                }
                return user.phone.isEmpty() ? status(-1, "账号未绑定手机") : status(0, "ok").put("phone", user.phone);
            case "1":
                return user.phone.isEmpty() ? status(-1, "账号未绑定手机") : sendSms(user.phone);
            default:
                if (!checkSms(user.phone, p.optString("code"))) {
                    return status(-1, "验证码错误");
                }
                user.password = p.optString("password");
                return status(0, "密码已重置");
        }
    }

    private JSONObject verifyQrcode(JSONObject p, String sessionUser) throws Exception {
        String uid = p.optString("qrcode_uid");
        if (!qrCodes.containsKey(uid)) {
            return status(-1, "二维码已失效");
        }
        if (sessionUser == null) {
            return status(-1, "请先登录");
        }
        qrCodes.put(uid, sessionUser);
        if (p.optBoolean("is_auth")) {
            qrCodes.remove(uid);
            WebSocket socket = loginSockets.remove(uid);
            if (socket != null) {
                socket.send(status(0, "ok").put("event", "login_notify")
                        .put("user_info", loginInfo(sessionUser, users.get(sessionUser), newSession(sessionUser)).toString()).toString());
            }
            return status(0, "授权成功");
        }
        return status(0, "扫码成功");
    }

    private JSONObject rewardConfig(User me) throws Exception {
        if (me == null) {
            return status(-1, "请先登录");
        }
        JSONArray levels = new JSONArray();
        for (String[] reward : levelRewards) {
            levels.put(new JSONObject().put("level", reward[0]).put("amount", reward[1])
                    .put("status", rewardStatus(me, "1:" + reward[0], me.level >= Integer.parseInt(reward[0]))));
        }
        JSONArray pays = new JSONArray();
        for (String[] reward : payRewards) {
            pays.put(new JSONObject().put("money", reward[0]).put("amount", reward[1])
                    .put("status", rewardStatus(me, "2:" + reward[0], me.paid >= Double.parseDouble(reward[0]))));
        }
        double total = 0;
        for (String[] reward : levelRewards) {
            total += Double.parseDouble(reward[1]);
        }
        for (String[] reward : payRewards) {
            total += Double.parseDouble(reward[1]);
        }
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        return new JSONObject().put("status", 0).put("reward_status", 1).put("total_reward", money(total))
                .put("my_reward", money(me.reward)).put("description", "升级或充值达到条件即可领取红包")
                .put("cash_description", "红包满 10 元可提现").put("end_time", end.getTimeInMillis() / 1000)
                .put("level_config", levels).put("pay_config", pays);
    }

    /** 0 not reached, 1 can be claimed, 2 claimed. */
    private static int rewardStatus(User me, String claimKey, boolean reached) {
        return me.claimed.contains(claimKey) ? 2 : reached ? 1 : 0;
    }

    private JSONObject rewardReceive(JSONObject p, User me) throws Exception {
        if (me == null) {
            return status(-1, "请先登录");
        }
        boolean byLevel = p.optInt("type") == 1;
        String target = byLevel ? p.optString("level") : p.optString("money");
        String claimKey = (byLevel ? "1:" : "2:") + target;
        for (String[] reward : byLevel ? levelRewards : payRewards) {
            if (!reward[0].equals(target)) {
                continue;
            }
            boolean reached = byLevel ? me.level >= Integer.parseInt(target) : me.paid >= Double.parseDouble(target);
            if (me.claimed.contains(claimKey)) {
                return status(-1, "红包已领取");
            }
            if (!reached) {
                return status(-1, "未达到领取条件");
            }
            me.claimed.add(claimKey);
            me.reward += Double.parseDouble(reward[1]);
            me.detail.put(new JSONObject().put("title", byLevel ? "等级" + target + "红包" : "充值" + target + "元红包")
                    .put("money", reward[1]).put("time", System.currentTimeMillis() / 1000));
            return status(0, "领取成功").put("my_reward", money(me.reward));
        }
        return status(-1, "没有该红包");
    }

    private MockResponse paySubmit(JSONObject p) throws Exception {
        Order order = new Order();
        order.id = "SP" + System.currentTimeMillis() + digits(4);
        order.username = p.optString("username");
        order.session = latestSessions.get(order.username);
        order.amount = p.optString("amount");
        order.product = p.optString("product");
        order.extra = p.optString("extra");
        orders.put(order.id, order);
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><h3>订单 " + order.id + "</h3><p>" + order.product + " ¥" + order.amount
                        + "</p><p>待支付</p></body></html>");
    }

    private MockResponse download(String name, String range) {
        byte[] bytes = downloads.get(name);
        if (bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of a Range header is read, so a request for bytes=10-19 still gets
            // everything from byte 10 to the end, with status 206. A server that follows the HTTP
            // range standard, which this handler imitates with its 206 status and Content-Range
            // header, would send only bytes 10 to 19.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (from > bytes.length) {
            return new MockResponse().setResponseCode(416);
        }
        return new MockResponse().setResponseCode(range == null ? 200 : 206)
                .setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length)
                .setBody(new Buffer().write(bytes, from, bytes.length - from));
    }

    private WebSocketListener socketListener(final Map<String, WebSocket> sockets, final String id) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (SpPlatformServer.this) {
                    sockets.put(id, webSocket);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                synchronized (SpPlatformServer.this) {
                    sockets.remove(id, webSocket);
                }
                webSocket.close(code, reason);
            }
        };
    }

    /** Whether a socket is open for this session (pay) or QR uid (login). */
    public synchronized boolean socketOpen(String id) {
        return paySockets.containsKey(id) || loginSockets.containsKey(id);
    }

    private JSONObject sendSms(String phone) throws Exception {
        smsCodes.put(phone, digits(6));
        return status(0, "验证码已发送");
    }

    private boolean checkSms(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private String usernameOf(String phone) {
        for (Map.Entry<String, User> entry : users.entrySet()) {
            if (phone.equals(entry.getValue().phone)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private String newSession(String username) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, username);
        latestSessions.put(username, session);
        return session;
    }

    /** Age from an 18-character id number's birth date, -1 when it isn't one. */
    private static int age(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(idCard.substring(6, 14)));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean holiday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private static JSONObject status(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private JSONObject readData(String data) throws Exception {
        if (data.startsWith("[")) {
            JSONArray array = new JSONArray(data);
            data = new String(cipher(Cipher.DECRYPT_MODE, key, array.getString(0))
                    .doFinal(Base64.getDecoder().decode(array.getString(1))), "UTF-8");
        }
        return new JSONObject(data);
    }

    private String encrypt(String text) throws Exception {
        String iv = digits(16);
        String cipherText = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8")));
        return new JSONArray().put(iv).put(cipherText).toString();
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }

    /** The code drawn as seven-segment digits, so no font is needed. */
    private static byte[] captchaImage(String code) throws IOException {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1A, 0x3C, 0x8C));
        int[][] rects = {{2, 0, 12, 3}, {13, 2, 3, 14}, {13, 18, 3, 14}, {2, 31, 12, 3}, {0, 18, 3, 14}, {0, 2, 3, 14}, {2, 15, 12, 3}};
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(6 + 24 * i + rects[s][0], 3 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
