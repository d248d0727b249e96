/*
 * Shows a long toast and cancels it after the given number of milliseconds through a main-thread
 * Handler.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示指定时长 (毫秒) 的提示
 */
public class RechargeToast {

    public static void show(Context context, String text, int durationMs) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        // Cancelling can only shorten the toast: a LENGTH_LONG toast ends on its own, so a
        // durationMs longer than that has no further effect.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
