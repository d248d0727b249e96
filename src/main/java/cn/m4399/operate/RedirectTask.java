/*
 * A TimerTask that, when run, opens the action's url in whatever activity handles ACTION_VIEW.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.TimerTask;

/**
 * 提示之后打开动作参数里的地址 (url); 没有地址时什么也不做
 */
final class RedirectTask extends TimerTask {
    private final ResponseHost host;
    private final ResponseData action;

    RedirectTask(ResponseHost host, ResponseData action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public void run() {
        // optString gives an empty string when "url" is missing, so a missing key and null params
        // are both skipped below.
        String url = action.params == null ? null : action.params.optString("url");
        if (!TextUtils.isEmpty(url)) {
            // NEW_TASK is needed because host.context is only a Context and this runs on the
            // timer's thread.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.context.startActivity(intent);
        }
    }
}
