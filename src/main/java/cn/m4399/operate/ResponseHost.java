/*
 * Gives actions a Context to run in and keeps a JSON map from action key to remaining countdown
 * seconds.
 */
package cn.m4399.operate;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行动作的宿主: 它的 Context 与各动作的倒计时
 */
class ResponseHost {
    final Context context;
    private final JSONObject countdowns = new JSONObject();

    ResponseHost(Context context) {
        this.context = context;
    }

    void updateCountdown(String key, int seconds) throws JSONException {
        // Putting an existing key replaces its seconds; a JSONException from put goes to the
        // caller.
        countdowns.put(key, seconds);
    }
}
