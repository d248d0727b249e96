/*
 * Copies the coupon list of a payment-options response into CouponItem objects. With usableOnly
 * set, it keeps only items whose status is 1. parse appends to items and never clears it, so two
 * calls on one Coupon collect both lists.
 */
package cn.m4399.operate.coupon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 支付可选的代金券列表 (gbcoupon-payList 的 result.list)
 */
public class Coupon {

    public ArrayList<CouponItem> items = new ArrayList<>();

    /**
     * @param usableOnly 只保留当前金额可用的券 (status 1)
     */
    public void parse(JSONObject json, boolean usableOnly) {
        // A null json, a missing result object or a missing list all end the parse with nothing
        // added.
        JSONObject result = json == null ? null : json.optJSONObject("result");
        JSONArray list = result == null ? null : result.optJSONArray("list");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            CouponItem item = new CouponItem();
            item.id = o.optString("id");
            item.name = o.optString("name");
            item.quota = o.optInt("quota");
            item.condition = o.optInt("condition");
            item.period = o.optString("period");
            item.range = o.optString("range");
            item.status = o.optInt("status");
            // With usableOnly false every item is kept. With true, statuses [1, 5, 1] keep two
            // items and drop the one with status 5.
            if (!usableOnly || item.status == 1) {
                items.add(item);
            }
        }
    }

    public static class CouponItem {
        public String id;
        public String name;
        /**
         * 面额 (元)
         */
        public int quota;
        /**
         * 满多少元可用
         */
        public int condition;
        public String period;
        public String range;
        /**
         * 1 可用, 5 未达到使用金额, 其他为不适用本游戏
         */
        public int status;
    }
}
