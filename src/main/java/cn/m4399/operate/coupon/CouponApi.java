/*
 * Sends the coupon "unlock" and "use" requests tied to a payment order. Each method builds a form
 * from the login state, the device info, the order's mark and amount, and the coupon id and quota.
 * It signs the form with the current Unix time in seconds and then posts it asynchronously.
 * submitUnlock ignores the reply, while submitUse passes it on to the caller.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SignUtils;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.support.network.HttpResponse2;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CouponApi {
    public static final String USE_URL = "https://api.example/openapiv2/coupon-use.html";
    public static final String UNLOCK_URL = "https://api.example/openapiv2/coupon-unlock.html";

    /**
     * 解锁优惠券
     */
    public static void submitUnlock(Order order, int payState) {
        Map<String, String> parameters = new HashMap<>();
        final String state = OperateContext.getInstance().getLoginResult().state;
        // The order must carry a coupon item, or reading its id below throws a
        // NullPointerException.
        Coupon.CouponItem couponItem = order.getCouponItem();
        parameters.put("state", state);
        parameters.put("device", OperateContext.getInstance().getDeviceInfo());
        parameters.put("pay_mark", order.getMark());
        parameters.put("pay_money", order.getAmount());
        // The pay state is sent as its decimal text, so 1 becomes "1".
        parameters.put("pay_state", payState + "");
        parameters.put("coupon_id", couponItem.id);
        parameters.put("coupon_payoff", couponItem.quota + "");
        // The sign is computed before "time" is added, so the time goes into createSign as its own
        // argument and not as a form field. The same time string is then sent with the form.
        final String time = String.valueOf(new Date().getTime() / 1000);
        parameters.put("sign", SignUtils.createSign(time, parameters, UNLOCK_URL));
        parameters.put("time", time);

        RequestBuilder.post().setUrl(UNLOCK_URL).addBodyParams(parameters).executeAsyncRaw(new ResultCallback<HttpResponse2>() {
            @Override
            public void onComplete(ApiResult<HttpResponse2> msg) {
                //不处理response结果
            }
        });
    }

    public static void submitUse(Order order, final ResultCallback<HttpResponse2> callback) {
        Map<String, String> parameters = new HashMap<>();
        final String state = OperateContext.getInstance().getLoginResult().state;
        Coupon.CouponItem couponItem = order.getCouponItem();
        parameters.put("state", state);
        parameters.put("device", OperateContext.getInstance().getDeviceInfo());
        // Here pay_mark comes from getMarkId(), whereas submitUnlock sends getMark().
        parameters.put("pay_mark", order.getMarkId());
        parameters.put("pay_money", order.getAmount());
        parameters.put("coupon_id", couponItem.id);
        parameters.put("coupon_payoff", couponItem.quota + "");
        final String time = String.valueOf(new Date().getTime() / 1000);
        parameters.put("sign", SignUtils.createSign(time, parameters, USE_URL));
        parameters.put("time", time);

        RequestBuilder.post().setUrl(USE_URL).addBodyParams(parameters).executeAsyncRaw(new ResultCallback<HttpResponse2>() {
            @Override
            public void onComplete(ApiResult<HttpResponse2> msg) {
                // The raw result is forwarded unchanged, whether the request succeeded or failed.
                callback.onComplete(msg);
            }
        });
    }
}
