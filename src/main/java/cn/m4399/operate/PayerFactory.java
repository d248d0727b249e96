/*
 * Builds a RechargeFlow for a channel id from a static SparseArray of creators, filled once when
 * the class loads. Several ids share one creator instance: the web creator serves CHANNEL_0 and
 * DEFAULT_TYPE, the Hpay creator serves 116 to 118, the card creator serves every id in
 * channelArray, and the open-url creator serves 160 and 222. A later put for the same id replaces
 * an earlier one.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.operate.recharge.control.payimpl.webpay.CardPayImpl;
import cn.m4399.operate.recharge.control.payimpl.webpay.NormalWebPayImpl;
import cn.m4399.operate.recharge.control.payimpl.webpay.OpenUrlPayImpl;
import cn.m4399.operate.recharge.control.payimpl.webpay.PhonePayImpl;
import cn.m4399.operate.recharge.control.payimpl.webpay.WechatPayImpl;

/**
 * 渠道 id 对应的支付流程: 77 支付宝 (AlipayRecharge 以 77 上报), 39 QQ 钱包 (收银台为 39 检查 QQ 钱包),
 * 54 微信, 默认渠道 68 与 0 为网页支付
 */
public class PayerFactory {

    private static final SparseArray<RechargeFlow.Creator> creators = new SparseArray<>();

    static {
        RechargeFlow.Creator web = new NormalWebPayImpl.Factory();
        creators.put(PayChannelCodes.CHANNEL_0, web);
        creators.put(RechargeState.DEFAULT_TYPE, web);
        creators.put(PayChannelCodes.CHANNEL_77, new AlipayRecharge.AlipayFactory());
        creators.put(PayChannelCodes.CHANNEL_39, new QqWalletPayment.QqWalletFactory());
        creators.put(PayChannelCodes.CHANNEL_54, new WechatPayImpl.Factory());
        creators.put(PayChannelCodes.CHANNEL_126, new PhonePayImpl.Factory());
        creators.put(PayChannelCodes.CHANNEL_79, new SmsPayment.Factory());
        creators.put(PayChannelCodes.CHANNEL_149, new SmsPayment.Factory());
        creators.put(PayChannelCodes.CHANNEL_80, new RechargeCaptchaPresenter.ActivityFactory());
        RechargeFlow.Creator hpay = new HpayPayment.HpayFactory();
        creators.put(PayChannelCodes.CHANNEL_116, hpay);
        creators.put(PayChannelCodes.CHANNEL_117, hpay);
        creators.put(PayChannelCodes.CHANNEL_118, hpay);
        RechargeFlow.Creator card = new CardPayImpl.Factory();
        // Runs after the single mappings above, so any id listed in channelArray ends up with the
        // card flow even if it was mapped earlier.
        for (int channel : PayChannelCodes.channelArray) {
            creators.put(channel, card);
        }
        RechargeFlow.Creator openUrl = new OpenUrlPayImpl.Factory();
        creators.put(PayChannelCodes.CHANNEL_160, openUrl);
        creators.put(PayChannelCodes.CHANNEL_222, openUrl);
    }

    /**
     * 没有该渠道的流程时返回 null
     */
    public static RechargeFlow create(Activity activity, int channelId) {
        RechargeFlow.Creator creator = creators.get(channelId);
        // An unmapped id gives null. The cast requires a FragmentActivity, so any other Activity
        // throws ClassCastException.
        return creator == null ? null : creator.create((FragmentActivity) activity, channelId);
    }
}
