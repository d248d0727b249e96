/*
 * Holds the coupon lists for a payment and the id of the coupon the user has chosen.
 * requestPayList posts the amount with the device info and login state; on success it clears both
 * lists and parses the same response JSON twice, once with flag true into the usable holder and
 * once with flag false into the pay holder. hasCoupons and getSelectedCoupon read only the usable
 * list, and clone returns a second CouponPay that shares both lists with this one.
 */
package cn.m4399.operate.coupon.pay;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.coupon.Coupon;
import cn.m4399.operate.coupon.Coupon.CouponItem;
import cn.m4399.operate.support.network.HttpResponse2;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CouponPay {

    private static final String PAY_LIST_URL = "https://api.example/openapiv2/gbcoupon-payList.html";

    private final Coupon payCoupons = new Coupon();

    private final Coupon usableCoupons = new Coupon();

    /**
     * Compared with CouponItem.id in getSelectedCoupon; the start value "-3" selects an item only
     * if one carries exactly that id, otherwise the selection is null.
     */
    public String selectedState = "-3";

    public boolean hasCoupons() {
        return getUsableCoupons().size() > 0;
    }

    public ArrayList<CouponItem> getPayCoupons() {
        return payCoupons.items;
    }

    /**
     * Linear search of the usable list, not the pay list; returns the first item whose id equals
     * selectedState, or null when none matches or the list is empty.
     */
    public CouponItem getSelectedCoupon() {
        for (CouponItem item : getUsableCoupons()) {
            if (item.id.equals(selectedState)) {
                return item;
            }
        }

        return null;
    }

    public void requestPayList(String money, final ResultCallback<Coupon> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("money", money);
        RequestBuilder.post()
                .setUrl(PAY_LIST_URL)
                .addBodyParams(params)
                .executeAsyncRaw(new ResultCallback<HttpResponse2>() {
                    @Override
                    public void onComplete(ApiResult<HttpResponse2> result) {
                        // Lists are cleared only on success, so a failed request keeps the
                        // previous coupons and hands that same payCoupons holder back with FAILED.
                        if (result.isSuccess()) {
                            getPayCoupons().clear();
                            getUsableCoupons().clear();
                            usableCoupons.parse(result.getData().getJson(), true);
                            payCoupons.parse(result.getData().getJson(), false);
                            callback.onComplete(new ApiResult<Coupon>(ApiResult.SUCCESS, payCoupons));
                        } else {
                            callback.onComplete(new ApiResult<Coupon>(ApiResult.FAILED, payCoupons));
                        }
                    }
                });
    }

    public ArrayList<CouponItem> getUsableCoupons() {
        return usableCoupons.items;
    }

    @Override
    public CouponPay clone() {
        CouponPay other = new CouponPay();
        // The clone receives the same ArrayList references, so clearing or parsing into either
        // instance changes what the other sees; only selectedState is independent afterwards.
        other.payCoupons.items = this.getPayCoupons();
        other.usableCoupons.items = this.getUsableCoupons();
        other.selectedState = this.selectedState;
        return other;
    }
}
