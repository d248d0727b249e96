/*
 * Keeps a per-coupon countdown for the current user, keyed "uid-couponCid". requestDelays fetches
 * delays from the server, and reload overlays any values saved for the user before restarting a
 * timer. That timer lowers every positive delay by 1 on each tick. When the timer task finishes,
 * the map is saved to storage and a banner is shown once for coupons that have newly reached zero.
 * The same JSON map is also read and written by CouponListDialog through getDelayedCoupons.
 */
package cn.m4399.operate.coupon;

import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ActiveStateTimer;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SignUtils;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.support.network.HttpResponse2;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDelayManager {
    public static final String DELAY_URL = "https://api.example/openapiv2/coupon-delayed.html";
    /**
     * Maps "uid-couponCid" to the remaining delay as an int. It is shared and changed in place by
     * callers of getDelayedCoupons.
     */
    private final JSONObject delayedCoupons = new JSONObject();
    /**
     * Holds coupon keys already announced by the banner, so the same coupon never triggers it
     * twice. No shown code removes entries.
     */
    private final ArrayList<String> expiredIds = new ArrayList<>();
    private ActiveStateTimer delayTimer;
    private ActiveStateTimer.AbsoluteConditionTask timerTask;

    /**
     * Does nothing unless both the timer and the task exist. Nulling both fields lets startTimer
     * install fresh ones.
     */
    public void cancelTimer() {
        if (delayTimer == null || timerTask == null) {
            return;
        }

        delayTimer.stop();
        delayTimer.removeConditionTask(timerTask);
        delayTimer = null;
        timerTask = null;
    }

    private void startTimer() {
        delayTimer = new ActiveStateTimer(1L);
        // The task is built with the largest delay at start time; for {a:30, b:90} that is 90.
        timerTask = new ActiveStateTimer.AbsoluteConditionTask(maxDelay()) {
            @Override
            public void onTick(boolean finished, long boot, long duration, long ticks) {
                // Once every delay is zero or below, the timer is cancelled. tickDown still runs
                // on this tick but skips those entries.
                if (maxDelay() <= 0) {
                    cancelTimer();
                }

                // Update all delays
                tickDown();

                // Saving and the expiry check happen only on the finishing tick, not on every
                // tick.
                if (finished) {
                    saveDelays();

                    if (collectExpired()) {
                        showBanner();
                    }
                }
            }
        };
        delayTimer.addConditionTask(timerTask);
        delayTimer.start();
    }

    private void resetTimer() {
        // With nothing left to count, this returns early and leaves any running timer as it is.
        if (maxDelay() <= 0) {
            return;
        }

        // 取消旧的计时器，按当前最大 delay 重新启动。
        cancelTimer();
        startTimer();
    }

    /**
     * Returns true only if some delay is exactly 0 and its key is not yet recorded. The key is
     * then recorded, so a later call returns false for it.
     */
    private boolean collectExpired() {
        boolean hasExpired = false;
        for (Iterator<String> iter = delayedCoupons.keys(); iter.hasNext(); ) {
            String couponId = iter.next();
            if (delayedCoupons.optInt(couponId) == 0 && !expiredIds.contains(couponId)) {
                hasExpired = true;
                expiredIds.add(couponId);
            }
        }

        return hasExpired;
    }

    private void showBanner() {
        BannerWindow
                .create()
                .setView(AppContext.inflateLayout(ResourceUtil.getLayoutRes("m4399_ope_banner_coupon")))
                .setPositiveAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the coupon list on the current activity, using the user's coupon
                        // URL.
                        CouponListDialog couponListDialog = new CouponListDialog(OperateContext.getInstance().getActivity(), OperateContext.getInstance().getUserDetail().myCouponUrl);
                        couponListDialog.show();
                    }
                })
                .showCountdown(null, 3000L, false)
                .show(true);
    }

    /**
     * Only keys already in memory take their saved values. For example, memory {u-1:60} and saved
     * {u-1:20, u-2:5} give {u-1:20}.
     */
    private void mergeSaved() {
        JSONObject cache = loadSaved();
        try {
            for (Iterator<String> iter = delayedCoupons.keys(); iter.hasNext(); ) {
                String couponId = iter.next();
                if (!cache.isNull(couponId)) {
                    delayedCoupons.put(couponId, cache.get(couponId));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveDelays() {
        // Storage is per uid. An empty map deletes the entry, so loadSaved later finds nothing.
        String key = OperateContext.getInstance().getLoginResult().uid + "-DELAY-COUPON";
        if (delayedCoupons.length() == 0) {
            StorageHelper.remove(key);
        } else {
            StorageHelper.putString(key, delayedCoupons.toString());
        }
    }

    /**
     * An empty or unparsable stored string gives an empty object, which makes mergeSaved a no-op.
     */
    private JSONObject loadSaved() {
        String key = OperateContext.getInstance().getLoginResult().uid + "-DELAY-COUPON";
        String cachesDelays = StorageHelper.getString(key, "");
        if (TextUtils.isEmpty(cachesDelays)) {
            return new JSONObject();
        }

        JSONObject cache;
        try {
            cache = new JSONObject(cachesDelays);
        } catch (JSONException e) {
            cache = new JSONObject();
        }
        return cache;
    }

    /**
     * Returns 0 for an empty map or when all values are 0 or below.
     */
    private int maxDelay() {
        int max = 0;
        for (Iterator<String> iter = delayedCoupons.keys(); iter.hasNext(); ) {
            int delay = delayedCoupons.optInt(iter.next());
            if (delay > max) max = delay;
        }

        return max;
    }

    public JSONObject getDelayedCoupons() {
        return delayedCoupons;
    }

    /**
     * Starts at 86400, so an empty map returns 86400 and larger delays are capped at that value.
     */
    public int minDelay() {
        int min = 60 * 60 * 24;
        for (Iterator<String> iter = delayedCoupons.keys(); iter.hasNext(); ) {
            int delay = delayedCoupons.optInt(iter.next());
            if (delay < min) min = delay;
        }

        return min;
    }

    /**
     * The merge must come first so that the timer is sized from the restored delays.
     */
    public void reload() {
        // Merge the saved delays first, then restart the timer.
        mergeSaved();
        resetTimer();
    }

    /**
     * 优惠券延时请求。
     */
    public void requestDelays(final ResultCallback<HttpResponse2> callback) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("state", OperateContext.getInstance().getLoginResult().state);
        parameters.put("device", OperateContext.getInstance().getDeviceInfo());
        String time = String.valueOf(new Date().getTime() / 1000);
        parameters.put("sign", SignUtils.createSign(time, parameters, DELAY_URL));
        parameters.put("time", time);

        RequestBuilder.post().setUrl(DELAY_URL).addBodyParams(parameters).executeAsyncRaw(new ResultCallback<HttpResponse2>() {
            @Override
            public void onComplete(ApiResult<HttpResponse2> msg) {
                // When there is no response data, the method returns without calling the callback.
                if (msg.getData() == null) return;
                parseDelays(msg.getData().getJson());
                // The callback runs only after the map has been updated and, if needed, the timer
                // restarted.
                if (delayedCoupons.length() > 0) {
                    reload();
                }
                callback.onComplete(msg);
            }
        });
    }

    private void tickDown() {
        // 每个优惠券的剩余 delay 减 1
        try {
            for (Iterator<String> iter = delayedCoupons.keys(); iter.hasNext(); ) {
                String key = iter.next();

                // The cast expects Integer values, which parseDelays and CouponListDialog's sync
                // store.
                Integer delaySeconds = (Integer) delayedCoupons.get(key);
                // Delays never go below zero by ticking.
                if (delaySeconds <= 0) continue;
                // This replaces the value of an existing key, so the key set being iterated does
                // not grow.
                delayedCoupons.put(key, delaySeconds - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseDelays(JSONObject json) {
        // When the reply or its "result" array is missing, the current map is kept unchanged.
        if (json == null || json.optJSONArray("result") == null) {
            return;
        }

        JSONObject item;
        JSONArray coupons = json.optJSONArray("result");
        if (coupons == null) {
            return;
        }

        for (int i = 0; i < coupons.length(); i++) {
            item = coupons.optJSONObject(i);
            // A missing coupon_delay becomes 0, and a missing coupon_cid gives the key "uid-".
            int delay = item.optInt("coupon_delay", 0);
            String couponCid = item.optString("coupon_cid", "");
            try {
                // The uid prefix keeps different accounts apart in the shared map.
                // CouponListDialog strips it again before handing the map to the page.
                delayedCoupons.put(OperateContext.getInstance().getLoginResult().uid + "-" + couponCid, delay);
            } catch (JSONException e) {
                // WON'T happen
                e.printStackTrace();
            }
        }
    }
}
