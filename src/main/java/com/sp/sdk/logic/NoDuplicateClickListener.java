/*
 * Click listener that forwards a click only when at least one second has passed since the last
 * forwarded click.
 */
package com.sp.sdk.logic;

import android.view.View;

/**
 * 防重复点击: 一秒内的再次点击不处理
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public abstract void onNoDulicateClick(View view);

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes, and ignored clicks do not move the
        // mark; clicks at T, T+600 and T+1100 forward the first and third.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDulicateClick(view);
        }
    }
}
