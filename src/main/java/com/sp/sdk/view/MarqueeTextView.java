/*
 * Scrolls its text leftward a set number of times, then stops. startScrollShow resets the shared
 * state (stopped, circles, scrollX) so the text starts just past the right edge, and tells the
 * listener scrolling began. run moves scrollX on each 50 ms frame and posts itself again. Once the
 * text's measured width has fully passed, it counts a circle and either restarts at the right edge
 * or, after circleTimes circles, scrolls back to 0 and calls stopScroll, which tells the listener.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯: 文字从右向左滚动 circleTimes 遍后停止
 */
public class MarqueeTextView extends TextView implements Runnable {

    private static final long FRAME = 50;

    private MarqueeScrollListener listener;
    private int circleTimes = 1;
    private int speed = 50;
    private int circles;
    private int scrollX;
    private boolean stopped = true;

    public interface MarqueeScrollListener {
        void onScrollStatus(boolean isStop);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        this.listener = listener;
    }

    public void setCircleTimes(int circleTimes) {
        this.circleTimes = circleTimes;
    }

    /**
     * @param speed 每秒滚动的像素
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void startScrollShow() {
        stopped = false;
        circles = 0;
        scrollX = -getWidth();
        if (listener != null) {
            listener.onScrollStatus(false);
        }
    }

    private void stopScroll() {
        stopped = true;
        removeCallbacks(this);
        if (listener != null) {
            listener.onScrollStatus(true);
        }
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        // Pixels per frame are speed * 50 / 1000 in integer division: the default 50 px/s gives 2.
        // Any speed under 20 would give 0, so the step is at least 1 pixel.
        scrollX += Math.max(1, speed * FRAME / 1000);
        if (scrollX >= getPaint().measureText(getText().toString())) {
            circles++;
            if (circles >= circleTimes) {
                scrollTo(0, 0);
                stopScroll();
                return;
            }
            scrollX = -getWidth();
        }
        scrollTo(scrollX, 0);
        postDelayed(this, FRAME);
    }
}
