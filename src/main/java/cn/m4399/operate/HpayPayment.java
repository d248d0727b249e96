/*
 * Runs one payment through HPaySdkAPI. When the server order arrives, onOrderReceived initialises
 * the SDK with merchant, app and channel data, sets user info and starts the payment with a price
 * in cents. The SDK then calls payResult. payResult maps the status to a PayResult and either ends
 * as cancelled, opens the SMS timer for success or pending, or finishes with the failure.
 * HpayFactory builds instances for RechargeFlow.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.recharge.model.PayResult;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.arcsoft.hpay100.HPaySdkCallback;
import com.arcsoft.hpay100.HPaySdkResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HpayPayment extends BasePayTask implements HPaySdkCallback {
    /**
     * Order JSON from the last onOrderReceived, kept so a failure report in payResult can include
     * it.
     */
    private JSONObject payParams;

    public HpayPayment(FragmentActivity container, int payType) {
        super(container, payType);
        HPaySdkAPI.setLogDebug(true);
    }

    /**
     * @return 设备信息中的 udid，解析失败时返回默认值
     */
    private String getUdid() {
        // A parse failure or a missing udid both give the fixed fallback, so the channel id is
        // never null.
        try {
            JSONObject deviceInfo = new JSONObject(SdkContext.getInstance().buildDeviceInfo());
            return deviceInfo.optString("udid", "gamesdk");
        } catch (JSONException e) {
            return "gamesdk";
        }
    }

    @Override
    protected void onOrderReceived(JSONObject order) {
        payParams = order;
        String merchantId = order.optString("merid", "");
        String appId = order.optString("appid", "");
        // 渠道号
        String channelId = getUdid();
        String companyName = RechargeSettings.getInstance().getGameName();
        // The hotline of the channel for this task's rechargeType is passed to the SDK as the
        // company phone.
        String companyPhone = ChannelManager.getChannel(rechargeType).config.hotline;
        Logger.debug("Hpay init args: [merid=%s, appid=%s, channelid=%s, cpname=%s, kfphone=%s]",
                merchantId, appId, channelId, companyName, companyPhone);

        // 初始化 SDK，使用为互联网支付接入分配的商户号，和应用ID，app 名称、 渠道号、公司电话
        HPaySdkAPI.initHPaySdk(activity.getApplicationContext(), merchantId, appId, companyName,
                channelId, companyPhone);

        // 设置用户信息
        // userId 用户 id，phone:用户手机号码 certId 预留字段
        HPaySdkAPI.setUserInfo(this.order.getUid(), SdkContext.getPhone(), "");

        // These values come from the task's own order (this.order), not the JSON argument, except
        // payid and codeType.
        String ccpayCode = order.optString("payid", "");
        // Multiplied by 100 because the SDK expects cents: "6" becomes 600. A non-integer amount
        // such as "6.5" throws NumberFormatException.
        int totalPrice = Integer.parseInt(this.order.getAmount()) * 100;
        String payName = this.order.getSubject();

        // Defaults to 0 when codeType is absent; a non-numeric value throws NumberFormatException.
        int payType = Integer.valueOf(order.optString("codeType", "0"));

        Logger.debug("Hpay pay args: [payid=%s, orderId=%s, price=%d, payname=%s, codeType=%d]",
                ccpayCode, orderId, totalPrice, payName, payType);

        // 调用支付，codeType 支付方式，参数 totalPrice 传入价格。需要是数字为单位分
        HPaySdkAPI.startHPaySdk(activity, payType, orderId, ccpayCode, totalPrice, payName, this);
    }

    /**
     * Hpay 支付回调函数
     *
     * @param result 回调信息
     */
    @Override
    public void payResult(HPaySdkResult result) {
        Logger.debugObject(result);

        // popupText is attached to pending and failure results, joining a localized prefix with
        // the channel's first hint.
        final String prefix = ResourceUtil.getStringValue(
                ResourceUtil.getStringRes("m4399_rec_sms_hint_prefix"));
        final String popupText = prefix + ChannelManager.getChannel(rechargeType)
                .config.hintOne;
        PayResult ret;
        // Status 1 maps to 9000. Status 2 maps to 9001 when the SDK asks for a query, or to 6002
        // with its failure message. Status 3 maps to the shared cancelled result, and anything
        // else to 7020.
        switch (result.getPayStatus()) {
            case 1: // 支付成功
                ret = new PayResult(rechargeType, 9000,
                        PayResult.getMessageForCode(9000),
                        orderId, null);
                break;
            case 2: // 支付失败
                // Reported before the pending/failed choice, so both cases are logged; a JSON
                // error only skips the report.
                JSONObject params = new JSONObject();
                try {
                    params.put("params", payParams.toString());
                    params.put("reason", result.getFailedMsg());
                    StatsReporter.report(String.format("pay.third.%s.invoke_api",
                            rechargeType + ""), params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (result.getQuery()) { // 待查单
                    ret = new PayResult(rechargeType, 9001,
                            PayResult.getMessageForCode(9001),
                            orderId, popupText);
                } else { // 其他失败
                    ret = new PayResult(rechargeType, 6002,
                            result.getFailedMsg(), orderId, popupText);
                }
                break;
            case 3: // 支付取消
                ret = PayResult.CANCELLED_RESULT;
                break;
            default: // 其他错误
                ret = new PayResult(rechargeType, 7020,
                        PayResult.getMessageForCode(7020),
                        orderId, popupText);
                break;
        }

        // Code 6001 is checked first: the order status is reported and the flow ends as cancelled.
        if (ret.getCode() == 6001) {
            reportOrderStatus();
            onPayFinished(PayResult.CANCELLED_RESULT);
        } else if (ret.isSuccess() || ret.isPending()) {
            // Success and pending do not finish here; the SMS timer screen takes over.
            showSmsTimerFragment();
        } else {
            // Every other code, including 6002 and 7020, ends the flow with ret itself.
            onPayFinished(ret);
        }
    }

    /**
     * Creator that RechargeFlow uses to build one task per container and pay type.
     */
    public static class HpayFactory implements RechargeFlow.Creator {

        @Override
        public HpayPayment create(FragmentActivity container, int payType) {
            return new HpayPayment(container, payType);
        }
    }
}
