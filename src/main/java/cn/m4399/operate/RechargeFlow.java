/*
 * Base flow for one payment channel: it checks channel state and order validity, consumes a coupon
 * if the order carries one, and then calls the subclass hook that performs the payment. On
 * completion it reports status, shows a result page, releases the coupon and notifies the game
 * listener on the main thread. pay stores the order and fragment host that the later steps read,
 * so onPayFinished, showResultFragment and reportBill depend on an earlier pay call. orderId is
 * read by the reporting and SMS steps and is set outside this class. Amount limits come from the
 * channel config fetched in the constructor.
 */
package cn.m4399.operate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.m4399.operate.coupon.CouponApi;
import cn.m4399.operate.coupon.pay.PaySuccessFragment;
import cn.m4399.operate.recharge.model.AmountRule;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayRequest;
import cn.m4399.operate.recharge.model.PayType2;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.operate.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeToast;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程基类
 */
public abstract class RechargeFlow {
    public static final int DEFAULT_CODE = 0;

    protected FragmentActivity activity;
    protected int rechargeType;
    /**
     * Channel config looked up once by rechargeType in the constructor; its enabled flag, shutdown
     * title and allowed money drive the checks below.
     */
    protected PayType2 payConfig;
    protected FragmentHost fragmentHost;
    protected String orderId;
    protected Order order;

    protected final int modeOne = 1;
    protected final int modeTwo = 2;
    protected final int modeThree = 3;
    /**
     * Validator for orders and typed amounts; isOrderValid and isValidAmount dereference it, so it
     * must be set before either runs.
     */
    protected AmountChecker payRunner;

    public RechargeFlow(FragmentActivity activity, int rechargeType) {
        this.activity = activity;
        this.rechargeType = rechargeType;
        this.payConfig = ChannelManager.getChannel(rechargeType);
    }

    public void setFragmentHost(FragmentHost fragmentHost) {
        this.fragmentHost = fragmentHost;
    }

    /**
     * 调起支付流程
     */
    public void pay(Order order, FragmentHost fragmentHost) {
        payInternal(order, fragmentHost);
    }

    protected boolean isOrderValid() {
        return payRunner.checkOrder(activity, order, rechargeType);
    }

    public boolean isValidAmount(String amount) {
        return payRunner.checkInput(activity, payConfig.config.allowMoney, amount);
    }

    /**
     * Appends the server message in full-width parentheses after the localized error text; with an
     * empty message only the base text is shown.
     */
    public void showOrderError(String message) {
        String copywriting = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_order_error"));
        if (!SettingsStore.isEmpty(message)) {
            copywriting += "（" + String.format("%1$s", message) + "）";
        }
        RechargeToast.show(activity, copywriting, 2000);
    }

    public void clearPayCache(PayResult result) {
        // 支付成功或者充值中，更新并清除 local payment
        if (result.isSuccess() || result.isPending()) {
            // The extra info is saved before the clear, so the result is stored first.
            LocalPayment.save(result.getExtraInfo());
            LocalPayment.clear();
        }
    }

    /**
     * Returns true when the payment must stop: either the channel is in maintenance (a dialog is
     * shown) or the order fails the channel's checks.
     */
    protected boolean checkPayLimit() {
        // A disabled channel shows the maintenance dialog with shutdownTitle and stops without
        // running the order check.
        if (!payConfig.enabled) {
            showMtConfirmDialog(payConfig.config.shutdownTitle);
            return true;
        }
        return !isOrderValid();
    }

    /**
     * 联网上报订单生成情况
     */
    protected void reportOrderStatus() {
        OrderReporter.instance().reportCreated(orderId);
    }

    /**
     * 显示确认框
     */
    protected void showMtConfirmDialog(String officialPayMode) {
        // The title puts the channel name resource into the maintenance title template; the body
        // is the given text rendered as HTML, and the only button dismisses the dialog.
        int titleFormat = ResourceUtil.getStringRes("m4399_rec_mt_title");
        String title = ResourceUtil.getFormattedStringById(titleFormat, new Object[]{ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_mt_channel"))});

        AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder()
                .setTitle(title)
                .setNegativeButton(ResourceUtil.getStringRes("m4399_rec_call_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );
        new ConfirmDialog(activity, builder, TextUtil.fromHtml(officialPayMode)).show();
    }

    /**
     * Factory that builds a flow for a given activity and channel type.
     */
    public interface Creator {
        RechargeFlow create(FragmentActivity fragmentActivity, int type);
    }

    public enum DisplayMode {
        SHOW, ADD
    }

    /**
     * 实际支付行为
     */
    private void payInternal(Order order, FragmentHost fragmentHost) {
        // Both fields are set before the checks, so the coupon callback and onPayFinished see this
        // order and host.
        this.order = order;
        this.fragmentHost = fragmentHost;
        // The order is checked before any coupon is consumed; the payment itself starts in
        // isCouponRequired.
        if (checkPayLimit()) {
            return;
        }

        // 有优惠券时先核销，成功后再继续支付
        if (this.order.getCouponItem() != null) {
            ProgressDialog progressDialog = new ProgressDialog(activity,
                    ResourceUtil.getStringRes("m4399_rec_coupon_consuming_message"));
            // The progress dialog stays up while the coupon call runs and is dismissed on every
            // result.
            progressDialog.show();

            CouponApi.submitUse(this.order, new ResultCallback<HttpResponse2>() {
                @Override
                public void onResult(ApiResult<HttpResponse2> result) {
                    progressDialog.dismiss();
                    // A missing body, missing JSON or empty "result" field ends the flow with a
                    // notice showing the result message, and the payment does not start.
                    if (result.data() == null || result.data().getJson() == null
                            || TextUtils.isEmpty(result.data().getJson().optString("result"))) {
                        NoticeToast.show(result.message());
                    } else {
                        // The server's result string is stored on the order before continuing, so
                        // the payment step can read it.
                        RechargeFlow.this.order.setCouponResult(result.data().getJson().optString("result"));
                        isCouponRequired();
                    }
                }
            });
        } else {
            isCouponRequired();
        }
    }


    /**
     * 充值流程结束后的默认处理
     */
    public void onPayReset() {
    }

    /**
     * 默认返回 false
     */
    protected boolean isCouponRequired() {
        // Hook where subclasses start the payment; payInternal calls it without using the returned
        // value.
        return false;
    }

    /**
     * 构建支付请求参数
     */
    protected RequestParams buildPayParams(String payMode, Order order) {
        // Combines order fields, global recharge settings and device data into the request; the
        // signature is computed for the given pay mode, and the subject is sent with spaces
        // removed.
        RequestParams params = new RequestParams();
        params.put("pay_type", payMode);
        params.put("uid", order.getUid());
        params.put("uname", order.getUname());
        params.put("token", order.getToken());
        params.put("server", order.getServer());
        params.put("game_union", RechargeSettings.getInstance().getGameUnion());
        params.put("game_name", RechargeSettings.getInstance().getGameName());
        params.put("mark", order.getMark());
        params.put("pay_money", order.getPayableAmount());
        params.put("jelock", "1");
        params.put("subject", order.getSubject().replace(" ", "").replace(" ", ""));
        params.put("sdk_sign", order.sign(payMode));
        params.put("phone", NetworkProvider.getPhone());
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        return params;
    }

    protected void reportBill() {
        // The bill is built from the channel type as a string and the current orderId.
        PayRequest bill = order.buildRequest(String.valueOf(rechargeType), orderId);
        OrderReporter.instance().reportBill(bill);
    }

    /**
     * 在主线程通知支付结果（取消除外）。
     */
    private void reportPayEvent(final PayResult result) {
        // Posting to the main looper lets a payment finish on any thread while the listener still
        // runs on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Code 6001 produces no callback; a pending result counts as success, so it
                // reaches the listener with success true.
                if (result.getCode() != 6001) {
                    boolean success = result.isSuccess() || result.isPending();
                    PayNotifier.listener.onRechargeFinished(success, result.getCode(), result.getMessage());
                }
            }
        });
    }

    public void logPayError(RequestParams params, JSONObject errorResponse, int statusCode) {
        // The request params and a second RequestParams holding statusCode and, when present, the
        // error body are turned into strings and sent as one "pay.order" stats event.
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("params", params.toString());

            RequestParams resParams = new RequestParams();
            resParams.put("statusCode", statusCode);
            if (errorResponse != null) {
                resParams.put("errorResponse", errorResponse.toString());
            }
            eventData.put("response", resParams.toString());
            StatsReporter.report("pay.order", eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final int getMinAmount() {
        // Example: without excess support and a reference amount of 50, returns 50 when the rule
        // accepts 50 and -1 otherwise; with excess support an unlimited rule gives its minimum and
        // a limited one gives minFor(50).
        boolean supportExcess = RechargeSettings.getInstance().isSupportExcess();
        int refer = Order.getInstance().getAmountValue();

        AmountRule amount = new AmountRule(payConfig.config.allowMoney);
        int minAmount = amount.min();
        if (supportExcess) {
            if (amount.isUnlimited()) {
                return minAmount;
            } else {
                return amount.minFor(refer);
            }
        } else {
            return amount.accepts(refer) ? refer : -1;
        }
    }

    public final int getSuggestedAmount() {
        // Example: with excess support and an unlimited rule whose max is 1000, a reference of 30
        // suggests 1000 and a reference of 2000 suggests 2000; without excess support it returns
        // the reference or -1, as getMinAmount does.
        boolean supportExcess = RechargeSettings.getInstance().isSupportExcess();
        boolean hasCommodity = !TextUtils.isEmpty(Order.getInstance().getSubject());
        int refer = Order.getInstance().getAmountValue();
        Logger.debug("hasCommodity: %s, refer: %s", hasCommodity, refer);
        AmountRule amount = new AmountRule(payConfig.config.allowMoney);
        int maxAmount = amount.max();
        if (supportExcess) {
            // 是否大面额可充
            if (amount.isUnlimited()) {
                return maxAmount > refer ? maxAmount : refer;
            } else {
                return amount.maxFor(refer);
            }
        } else {
            return amount.accepts(refer) ? refer : -1;
        }
    }

    public String getResultMessage(int code) {
        return PayResult.getMessageForCode(code);
    }

    public void onPayFinished(PayResult result) {
        // The local payment is marked finished and its cache handled before any reporting or UI
        // work.
        LocalPayment.setFinished(true);
        clearPayCache(result);

        // 上报订单状态
        final int resultCode = result.getCode();

        // Status reporting: 9000 reports 1, 9001 and 9002 report nothing, and every other code
        // reports 2.
        if (resultCode == 9000) {
            OrderReporter.instance().reportStatus(orderId, 1);
        } else if (resultCode != 9001 && resultCode != 9002) {
            OrderReporter.instance().reportStatus(orderId, 2);
        }

        // The result page and onPayReset run before the coupon unlock and the listener
        // notification.
        showResultFragment(result);
        onPayReset();
        int couponResultCode = mapResultCode(resultCode);
        // The coupon is released with the mapped code, and only when the order carried one.
        if (this.order.getCouponItem() != null) {
            CouponApi.submitUnlock(this.order, couponResultCode);
        }

        reportPayEvent(result);
    }

    /**
     * Example trace: 9000 maps to 0, 9001 or 9002 to 3, 6001 to 2, and any other code, such as
     * 4000, to 1.
     */
    public int mapResultCode(int resultCode) {
        int couponResultCode;
        if (resultCode == 9000) {
            couponResultCode = 0;
        } else if (resultCode == 9001 || resultCode == 9002) {
            couponResultCode = 3;
        } else if (resultCode == 6001) {
            couponResultCode = 2;
        } else {
            couponResultCode = 1;
        }
        return couponResultCode;
    }

    public void showSmsTimerFragment() {
        // The order id is passed as "porder"; a result from the timer fragment goes through the
        // normal onPayFinished path, and the fragment is added rather than shown.
        Bundle args = new Bundle();
        args.putString("porder", orderId);
        SmsTimerFragment fragment = new SmsTimerFragment();
        fragment.setArguments(args);
        fragment.setResultCallback(new PayResultCallback() {
            @Override
            public void onResult(PayResult payResult) {
                onPayFinished(payResult);
            }
        });
        fragmentHost.addFragment(fragment, rechargeType);
    }

    private void showResultFragment(PayResult result) {
        Bundle args = new Bundle();
        args.putParcelable("pay_result", result);
        args.putString(PaySuccessFragment.ARG_MARK, order.getMark());

        BaseFragment fragment;
        // Only a plain success gets PaySuccessFragment; a pending result, though the listener
        // receives it as success, shows PayResultFragment.
        if (result.isSuccess()) {
            fragment = new PaySuccessFragment();
        } else {
            fragment = new PayResultFragment();
        }
        fragment.setArguments(args);
        fragmentHost.showFragment(fragment, rechargeType);
    }
}
