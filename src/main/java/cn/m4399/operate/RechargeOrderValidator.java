/*
 * Checks a recharge order's card serial and password lengths before payment. The serial comes from
 * order.getExtra() and the password from order.getChannel(). Every failure shows a 2000 ms toast
 * and returns false, except an unknown channel, which returns false silently.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayType2;
import cn.m4399.operate.recharge.ui.widget.RechargeToast;

public class RechargeOrderValidator implements AmountChecker {

    /**
     * Each row is {paytype, serial length, password length}. For paytype 161 a serial must be 17
     * characters and a password 18. Paytypes not listed skip the length checks and pass.
     */
    public static final int[][] SERIAL_RULES = {
            {160, 16, 16}, {161, 17, 18}, {162, 15, 19}, {163, 19, 18}, {222, 16, 16}};

    /**
     * Accepts any input; only checkOrder validates.
     */
    @Override
    public boolean checkInput(Context context, String serial, String pwd) {
        return true;
    }

    @Override
    public boolean checkOrder(Context context, Order order, int paytype) {
        if (order == null) {
            RechargeToast.show(context, ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rec_error_order")),
                    2000);
            return false;
        }
        String serial = order.getExtra();
        String pwd = order.getChannel();

        if (SettingsStore.isEmpty(serial) || SettingsStore.isEmpty(pwd)) {
            RechargeToast.show(context, ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rec_empty_serial_passwd")),
                    2000);
            return false;
        }

        PayType2 payType2 = ChannelManager.getChannel(paytype);
        if (payType2 == null) {
            return false;
        }

        // Every row is scanned and only rows for this paytype are used. A paytype with several
        // rows must satisfy all of them.
        for (int i = 0; i < SERIAL_RULES.length; i++) {
            if (SERIAL_RULES[i][0] != paytype) { // not match
                continue;
            }
            int seriallenth = SERIAL_RULES[i][1];
            int psdlenth = SERIAL_RULES[i][2];

            // pre validate the length of rules
            if (seriallenth != serial.length()) {
                // Both lengths are passed to the message, so the user sees the full rule even when
                // only the serial is wrong.
                RechargeToast.show(
                        context,
                        ResourceUtil.getFormattedStringById(
                                ResourceUtil.getStringRes("m4399_rec_error_serial"),
                                payType2.config.name, seriallenth, psdlenth),
                        2000);
                return false;
            }
            // psd
            else if (psdlenth != pwd.length()) {
                RechargeToast.show(
                        context,
                        ResourceUtil.getFormattedStringById(
                                ResourceUtil.getStringRes("m4399_rec_error_psword"),
                                payType2.config.name, seriallenth, psdlenth),
                        2000);
                return false;
            }
        }
        return true;
    }
}
