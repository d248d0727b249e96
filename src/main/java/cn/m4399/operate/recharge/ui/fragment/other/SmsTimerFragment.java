/*
 * Waiting page for an SMS payment that counts down and polls the server about once a second until
 * the order is confirmed or time runs out. initData sets the total timeout per channel. onStart
 * runs a SmsCountdownTimer whose ticks each send an order query and lower remainingMs, and onStop
 * cancels it. Three paths can report to the PayResultCallback: a confirmed query reply, an empty
 * or failed reply after the count reaches zero, and the timer's finish. The shared resultReported
 * flag lets only the first of them through. The callback must be set through setResultCallback
 * before any of these fire.
 */
package cn.m4399.operate.recharge.ui.fragment.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.PayResultCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkHttpClient;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.recharge.model.PayResult;
import cn.m4399.operate.recharge.model.PayType2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

import org.apache.http.Header;
import org.json.JSONObject;

public class SmsTimerFragment extends BaseFragment {

    /**
     * Fallback duration used when the channel config gives a zero timeout.
     */
    private static final int TIMEOUT_MS = 15 * 1000;
    /**
     * Serves both as the timer's tick interval and as the amount taken off remainingMs per tick,
     * so the shown seconds fall by one each tick.
     */
    private static final int TICK_INTERVAL_MS = 1000;
    private static final int POLL_FLAG = 1;
    private int payType;
    private String orderId;
    /**
     * Countdown value shown to the user and checked by onTimeout; starts at totalTimeoutMs.
     */
    private long remainingMs;
    private long totalTimeoutMs;
    private SmsCountdownTimer countDownTimer;
    /**
     * Set by whichever path reports first, so the callback gets at most one result.
     */
    private boolean resultReported;
    private PayType2 payChannel;
    private PayResultCallback resultCallback;
    /**
     * Becomes true once any successful query reply is parsed, paid or not; buildFinalResult uses
     * it to tell a silent server from an unpaid order.
     */
    private boolean responded;

    private String buildHintText() {
        // Hint attached to non-success results: a localized prefix followed by the channel's first
        // hint.
        return ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_hint_prefix")) + payChannel.config.hintOne;
    }

    /**
     * Asks the server whether the order has been paid.
     */
    private void queryOrderStatus() {
        final AsyncHttpClient httpclient = new SdkHttpClient();
        // Each call makes a new client and request. Replies are asynchronous, so queries from
        // consecutive ticks can overlap and answer in any order.
        String url = "https://pay.example/sdk_pay_notify.php?ac=display&porder=" + orderId;
        Logger.debug("inquiryPayResult, url: " + url);
        httpclient.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("inquiryPayResult, onSuccess: [ statusCode=" + statusCode +
                        ", response=" + response + "]");
                // An empty body is treated like a failure and handed to onTimeout, which ignores
                // it until the countdown has reached zero.
                if (response == null) {
                    onTimeout();
                } else {
                    handleQueryResponse(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("inquiryPayResult, onFailure: [ statusCode=" + statusCode +
                        ", responseString=" + responseString + "]");
                onTimeout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("inquiryPayResult, onFailure: [ statusCode=" + statusCode +
                        ", errorResponse=" + errorResponse + "]");
                onTimeout();
            }
        });
    }

    /**
     * Reports a timeout result once the countdown has run out.
     */
    private void onTimeout() {
        // Failures that arrive while time remains are dropped and polling continues on the next
        // tick. Only a failure at or after zero, before any other report, gives code 7003.
        if (remainingMs > 0 || resultReported) {
            return;
        }

        int status = 7003;
        PayResult payResult = new PayResult(payType,
                status, getResultMessage(status), orderId, buildHintText());

        // Like the other reporting paths, nothing is sent once a result was already reported.
        resultCallback.onResult(payResult);
        resultReported = true;
    }

    private PayResult buildFinalResult() {
        PayResult payResult;
        // For channels 39 and 54 the outcome depends on whether the server ever answered: at least
        // one reply gives 6001 with the user-cancelled message, and no reply gives 3002 with the
        // no-response tip. Every other channel ends as 9002 with the channel hint.
        if (payType == 39 || payType == 54) {
            if (responded) {
                payResult = new PayResult(payType,
                        6001, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_user_canclled")), orderId, buildHintText());
            } else {
                String noResponseTips = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_hint_prefix")) +
                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_no_response_result"));
                payResult = new PayResult(payType, 3002, getResultMessage(3002), orderId, noResponseTips);
            }
        } else {
            payResult = new PayResult(payType, 9002, getResultMessage(9002), orderId, buildHintText());
        }

        return payResult;
    }

    public void setResultCallback(PayResultCallback r) {
        resultCallback = r;
    }

    private boolean hasTimeLeft() {
        // The countdown text is drawn only when the total timeout is above 1 ms.
        return totalTimeoutMs > 1;
    }

    private void updateCountdownText() {
        TextView timerTip = (TextView) findView(ResourceUtil.getIdRes("left_time_text"));
        if (timerTip == null || !hasTimeLeft()) {
            return;
        }
        timerTip.setVisibility(View.VISIBLE);
        // Seconds come from integer division, so 4000 ms shows "4"; that number is colored orange
        // inside the timer template text.
        String leftTime = String.valueOf(remainingMs / 1000L);
        CharacterStyle style[] = new CharacterStyle[]{
                new ForegroundColorSpan(0xffff7f17)
        };
        timerTip.setText(SettingsStore.highlight(leftTime,
                ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_duanxin_timer")), style));
    }

    /**
     * Fill the navigation top bar in the page.
     */
    private void setupNavBar() {
        navBar = (RechargeNavBarView) findView(ResourceUtil.getIdRes("nav"));
        navBar.setLeftText(payChannel.config.name);
        navBar.setHelpVisible(false);
        // Both nav actions do nothing, so the bar gives no way off this page while waiting.
        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void initData() {
        payType = getPayId();
        payChannel = ChannelManager.getChannel(payType);
        orderId = getArguments().getString("porder");

        // Set timeout, some channels do NOT have the timeout property.
        if (payType != 54 && payType != 39) {
            // finishTime is in seconds, so a value of 30 gives 30000 ms. Channels 39 and 54 always
            // wait 6000 ms.
            totalTimeoutMs = payChannel.config.finishTime * 1000;
        } else {
            totalTimeoutMs = 6000;
        }
        // A zero result, such as a finishTime of 0, falls back to TIMEOUT_MS, which is 15000 ms.
        if (totalTimeoutMs == 0) {
            totalTimeoutMs = TIMEOUT_MS;
        }

        remainingMs = totalTimeoutMs;
    }

    @Override
    protected void initView() {
        setupNavBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Judge exists or not firstly, especially when it exists in the history activity after
        // orientation changes.
        if (hasCachedView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_page_duanxin_timer"), container, false);
        initView();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new timer of the full totalTimeoutMs is built on every start; onStop cancels it so no
        // ticks or finish fire while the page is stopped.
        countDownTimer = new SmsCountdownTimer(totalTimeoutMs, TICK_INTERVAL_MS);
        countDownTimer.start();
    }

    @Override
    public void onStop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onStop();
    }

    private void handleQueryResponse(JSONObject response) {
        // Set before the paid check, so even an unpaid reply changes the final result for channels
        // 39 and 54 from 3002 to 6001.
        responded = true;
        // payResult is succeed
        if (response.optInt("upstat") == 1) {
            if (response.optString("order_stat").equals("1") &&
                    response.optString("stat").equals("success")) {
                // The timer is cancelled first so no further ticks poll and onFinish does not
                // fire; then 9000 is reported once.
                countDownTimer.cancel();
                int status = 9000;
                PayResult payResult = new PayResult(payType, status, getResultMessage(status), orderId, "");
                if (!resultReported) {
                    resultCallback.onResult(payResult);
                    resultReported = true;
                }
            }
        }
    }

    private class SmsCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to #start()
         *                          until the countdown is done and #onFinish() is called.
         * @param countDownInterval The interval along the way to receive #onTick(long) callbacks.
         */
        public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends without a reported result, buildFinalResult decides the
            // code.
            if (!resultReported) {
                resultCallback.onResult(buildFinalResult());
                resultReported = true;
            }
        }

        @Override
        public void onTick(long l) {
            // Each tick that finds time left sends one query and then lowers the count by 1000 ms,
            // so from 6000 the display goes 5, 4 and on down to 0. Ticks after zero do nothing.
            if (remainingMs > 0) {
                queryOrderStatus();
                remainingMs -= TICK_INTERVAL_MS;
                updateCountdownText();
            }

        }
    }

}
