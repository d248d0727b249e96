/*
 * Shows the text of an incoming broadcast's msg extra as a long toast.
 */
package com.sp.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sp.sdk.utils.ToastUtils;

/**
 * 接收 com.sp.msg 消息广播, 把 msg 提示给玩家
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        // A missing or empty extra shows nothing, since isEmpty treats null as empty.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.toastLong(context, msg);
        }
    }
}
