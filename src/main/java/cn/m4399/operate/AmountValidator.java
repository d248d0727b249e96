/*
 * Checks an order amount against the amounts a pay channel accepts. checkOrder looks up the
 * channel in ChannelManager and passes its allowMoney list and the order's amount to checkInput.
 * checkInput tests membership with SettingsStore.inRange and shows a two-second toast naming the
 * amount when the test fails.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayType2;
import cn.m4399.operate.recharge.ui.widget.RechargeToast;

/**
 * 按渠道的可充金额校验订单金额
 */
public class AmountValidator implements AmountChecker {

    @Override
    public boolean checkInput(Context context, String amounts, String amount) {
        // A null amount fails without calling inRange, but the toast is still shown with the null
        // amount.
        if (amount != null && SettingsStore.inRange(amount, amounts)) {
            return true;
        }
        RechargeToast.show(context, ResourceUtil.getFormattedStringById(
                ResourceUtil.getStringRes("m4399_rec_amount_unsupported"), amount), 2000);
        return false;
    }

    @Override
    public boolean checkOrder(Context context, Order order, int payType) {
        PayType2 channel = ChannelManager.getChannel(payType);
        // An unknown channel id gives false with no toast. The toast only comes from checkInput.
        return channel != null && checkInput(context, channel.config.allowMoney, order.getAmount());
    }
}
