/*
 * Holds the details of one recharge order as a process-wide singleton that is filled from a string
 * map, copied for a payment attempt, and turned into a signature and a PayRequest. loadFrom resets
 * the shared instance from the map and the current RechargeSettings, with a fresh CouponPay and no
 * task. clone copies every field through the setters, gives the copy a CouponPay from
 * coupon.clone() and shares the same task reference. The payable amount subtracts the selected
 * coupon's quota unless the task is highlighted or special, and sign hashes that amount, so the
 * coupon selection changes the signature.
 */
package cn.m4399.operate.recharge.model;

import android.util.Base64;

import cn.m4399.operate.Logger;
import cn.m4399.operate.Md5Util;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.coupon.Coupon;
import cn.m4399.operate.coupon.pay.CouponPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class Order {

    /**
     * Created lazily by getInstance or loadFrom without synchronization, and overwritten in place
     * by each loadFrom call.
     */
    private static Order instance;
    private String token;
    private String uname;
    private String uid;
    private String server;
    private String mark;
    private String amount;
    private String subject;
    private String sid;
    private String notify;
    private String appId;
    private String extra;
    private String channel;
    private String markId;

    private CouponPay coupon;
    private PayIco task;
    private String couponResult;
    private boolean valid;

    /**
     * Most fields start as empty strings so toString and sign see "" rather than null; sid and
     * markId stay null.
     */
    private Order() {
        valid = true;
        token = "";
        uname = "";
        uid = "";
        server = "";
        mark = "";
        amount = "";
        subject = "";
        appId = "";
        extra = "";
        channel = "";
        notify = "";

        coupon = new CouponPay();
        task = null;
    }

    /**
     * Used by clone; every value goes through a setter, so setSid here also writes the shared
     * instance's sid. coupon, task and valid are left unset, and clone assigns them afterwards.
     */
    private Order(String token, String uname, String uid, String server, String markId,
                  String amount, String subject, String sid, String appId, String extra,
                  String channel, String notify) {
        setToken(token);
        setUname(uname);
        setUid(uid);
        setServer(server);
        setMark(markId);
        setAmount(amount);
        setSubject(subject);
        setSid(sid);
        setAppId(appId);
        setExtra(extra);
        setChannel(channel);
        setNotify(notify);
    }

    public static Order getInstance() {
        if (instance == null) {
            instance = new Order();
        }
        return instance;
    }

    /**
     * Works on the static instance, not on this, and returns it. A key missing from the map leaves
     * that field null, because HashMap.get returns null; the amount comes from key "je". sid,
     * extra, channel and notify are not touched.
     */
    public Order loadFrom(HashMap<String, String> extras) {
        if (instance == null) {
            instance = new Order();
        }

        instance.setToken(extras.get("token"));
        instance.setUname(extras.get("uname"));
        instance.setUid(extras.get("uid"));
        instance.setServer(extras.get("server"));
        instance.setMark(extras.get("mark"));
        // markId keeps the mark as loaded, while later setMark calls change only mark.
        instance.markId = instance.mark;
        instance.setAmount(extras.get("je"));
        instance.setSubject(extras.get("subject"));

        instance.setAppId(RechargeSettings.getInstance().getGameName());
        instance.setValid(true);

        // A new CouponPay and a null task keep a previous order's coupon selection and task from
        // carrying over.
        instance.coupon = new CouponPay();
        instance.setTask(null);
        return instance;
    }

    @Override
    public Order clone() {
        Order order = new Order(getToken(), getUname(), getUid(), getServer(), getMark(),
                getAmount(), getSubject(), getSid(), getAppId(), getExtra(), getChannel(),
                getNotify());
        order.setValid(valid);
        order.coupon = coupon.clone();

        // The task is shared by reference; only the coupon state is replaced by its clone.
        order.setTask(task);
        return order;
    }

    /**
     * Concatenates the game union, the mark argument, the payable amount, the order's own mark,
     * uid, the URL-encoded user name and token. It then Base64-encodes the result (URL-safe, no
     * line wrap) using the platform default charset, takes the MD5 string and keeps 16 characters.
     * If URL encoding fails, the raw user name is used.
     */
    public String sign(String mark) {
        String username = uname;
        try {
            username = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("URLEncode use name failed: %s", e.getMessage());
        }

        String signRaw = new StringBuffer().append(RechargeSettings.getInstance().getGameUnion())
                .append(mark)
                .append(getPayableAmount())
                .append(getMark())
                .append(uid)
                .append(username)
                .append(token)
                .toString();
        // substring(8, 24) keeps the characters at indices 8 through 23 of the digest string.
        return Md5Util.stringMd5(
                Base64.encodeToString(signRaw.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP))
                .substring(8, 24);
    }

    /**
     * serverId is always empty and the orientation is fixed at 3; the request carries the full
     * amount, not the coupon-adjusted one.
     */
    public PayRequest buildRequest(String mark, String ucid) {
        String game = RechargeSettings.getInstance().getGameName();
        String platform = RechargeSettings.getInstance().getGameUnion();
        String serverId = "";
        int appOrientation = 3;

        return new PayRequest(getUid(), getUname(), game, platform, serverId, mark, getMark(),
                getAmount(), getSubject(), ucid, appOrientation);
    }

    @Override
    public String toString() {
        return "Order: [" + token + ", " + uname + ", " + uid + ", " + server + ", " + mark +
                ", " + amount + ", " + subject + ", " + appId + ", " + extra + ", " + channel +
                ", " + notify + "]";
    }

    public CouponPay getCouponPay() {
        return coupon;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMarkId() {
        return markId;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Example: amount "100" with a selected coupon of quota 30 gives "70"; with quota 100 the
     * result would be 0, so "100" is returned. A non-numeric amount parses as -1, which makes the
     * result negative, so the raw amount is returned. When a coupon is selected, task must be
     * non-null, because its fields are read.
     */
    public String getPayableAmount() {
        if (getCouponItem() != null && !task.highlighted && !task.isSpecial()) {
            int payable = SettingsStore.parseIntOr(amount, -1) - getCouponItem().quota;
            return payable > 0 ? String.valueOf(payable) : amount;
        }
        return amount;
    }

    /**
     * Returns -1 when amount is not an integer.
     */
    public int getAmountValue() {
        return SettingsStore.parseIntOr(amount, -1);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Also writes the shared instance, so the singleton's sid follows whichever copy was set last.
     */
    public void setSid(String sid) {
        this.sid = sid;

        instance.sid = sid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(final String notify) {
        this.notify = notify;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 获取正在使用的优惠券
     *
     * @return 正在使用的优惠券
     */
    public Coupon.CouponItem getCouponItem() {
        return coupon.getSelectedCoupon();
    }

    /**
     * 获取充值任务
     *
     * @return 充值任务
     */
    public PayIco getTask() {
        return task;
    }

    public void setTask(PayIco task) {
        this.task = task;
    }

    /**
     * 优惠券核销后服务端给的凭证, 随支付请求提交
     */
    public void setCouponResult(String couponResult) {
        this.couponResult = couponResult;
    }
}
