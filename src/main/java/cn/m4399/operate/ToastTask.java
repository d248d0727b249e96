/*
 * Shows a toast requested by a server response and then schedules a RedirectTask for the same
 * response. Afterwards it handles the response's countdown value through the host.
 */
package cn.m4399.operate;

import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理响应内容中的吐司提示
 */
final class ToastTask implements Runnable {
    final ResponseData action;
    final ResponseHost host;

    ToastTask(ResponseHost host, ResponseData action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void run() {
        // Copied to locals. host.context is used for the toast, and both are handed to
        // RedirectTask.
        final ResponseData action = this.action;
        final ResponseHost host = this.host;
        if (action != null) {

            // 响应内容中的 toast
            if ("toast".equals(action.type)) {
                final JSONObject record = action.params;
                final String text = record.optString("content");
                final int duration;

                // The duration is read as milliseconds. Below 2500, or missing and read as 0,
                // gives the short toast; 3000 gives the long one.
                if (record.optInt("duration") < 2500) {
                    duration = Toast.LENGTH_SHORT;
                } else {
                    duration = Toast.LENGTH_LONG;
                }

                Toast.makeText(host.context, text, duration).show();
                new Timer().schedule(
                        new RedirectTask(host, action), duration);
            }
        }

        // A null action gives 0 seconds instead of dereferencing countdown.
        int seconds = action == null ? 0 : action.countdown.seconds;
        if (seconds != seconds) {
            try {
                host.updateCountdown(action.key, seconds);
            } catch (final JSONException error) {
            }
        }
    }
}
