/*
 * Turns the button into a one-minute resend timer. startCountdown disables it, shows the seconds
 * left and posts a message due one second later. The main-thread handler keeps calling
 * startCountdown until the count reaches zero, then restores the enabled look and the send label
 * and resets the count. The count is shared by both and drops after each display, so the labels
 * run from "60s" down to "1s".
 */
package cn.m4399.operate.account.bindphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import cn.m4399.operate.ResourceUtil;

import java.util.Locale;

/**
 * Countdown button when binding phone.
 */
public class BindPhoneButton extends Button {
    private final int totalSeconds = 60; // Seconds to count down.
    /**
     * Reset to totalSeconds only by the handler once a countdown ends, so each new countdown
     * starts again at 60.
     */
    private int remainingSeconds = totalSeconds; // Seconds remaining.

    private static final int MSG_COUNTDOWN = 10086; // Message for countdown.
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COUNTDOWN) {
                // After "1s" is shown the count drops to 0, so the next tick lands in the else
                // branch and ends the countdown about 60 seconds after it began.
                if (remainingSeconds > 0) {
                    startCountdown();
                } else {
                    handler.removeMessages(MSG_COUNTDOWN);
                    remainingSeconds = totalSeconds;
                    setEnabled(true);
                    setText(ResourceUtil.getStringRes("m4399_ope_bind_phone_sms_send"));
                    setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes
                            ("m4399_color_primary")));
                    setBackgroundResource(ResourceUtil.getDrawableId("m4399_ope_bind_phone_bg"));
                }
            }
        }
    };

    public BindPhoneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Start countdown for binding phone.
     */
    void startCountdown() {
        setEnabled(false); // Make it disabled.
        setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes
                ("m4399_ope_verify_sms_code_disable_color")));
        setBackgroundResource(ResourceUtil.getDrawableId("m4399_ope_bind_phone_disabled"));
        setText(String.format(Locale.US, "%ds", remainingSeconds));

        Message msg = handler.obtainMessage(MSG_COUNTDOWN);
        handler.sendMessageDelayed(msg, 1000);
        // Decremented after the label and the message are set, so the label shows the value before
        // this tick; 60 shows "60s" and leaves 59.
        remainingSeconds--;
    }
}
