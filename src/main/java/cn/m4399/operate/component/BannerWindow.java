/*
 * Shows a notification banner as a panel window over the current activity, optionally sliding it
 * in from the left and counting down to closing. Only one banner is on screen at a time: the
 * static showing flag makes show() queue later banners in BannerQueue, and dismiss() removes the
 * current view and shows the next queued banner. The timers all run through Handlers and check the
 * per-banner attached flag, so a banner that was already removed is not dismissed again.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.StorageHelper;

/**
 * Show banner notification with specific style or layout.
 */
public class BannerWindow {

    // Counts how often the user closed a counting-down banner, up to MAX_CLOSE_COUNT.
    public static final String CLOSE_COUNTER_KEY = "KEY_CLOSE_COUNTER";

    /**
     * The stored close counter stops increasing once it reaches this value.
     */
    public static final int MAX_CLOSE_COUNT = 3;

    private static final long COUNTDOWN_INTERVAL = 1000L;

    // While a banner is showing, new banners are queued instead of shown.
    private static boolean showing = false;
    /**
     * Static and overwritten by every show() call. dismiss() reuses the last value when it shows
     * the next queued banner.
     */
    private static boolean slideIn = false;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View bannerView;
    /**
     * True only between a successful addView and the next dismiss. Delayed dismiss timers check it
     * so that they do nothing for a banner that is not on screen.
     */
    private boolean attached;

    private boolean autoClose;

    private BannerWindow() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.windowAnimations = ResourceUtil.getStyleRes("m4399AnimBanner");
    }

    public static BannerWindow create() {
        return new BannerWindow();
    }

    public BannerWindow setView(View view) {
        bannerView = view;
        return this;
    }

    public BannerWindow setWidth(int width) {
        layoutParams.width = width;

        return this;
    }

    public BannerWindow setX(int x) {
        layoutParams.x = x;

        return this;
    }

    public BannerWindow setGravity(int gravity) {
        layoutParams.gravity = gravity;

        return this;
    }

    public BannerWindow setWindowAnimations(int windowAnimations) {
        layoutParams.windowAnimations = windowAnimations;
        return this;
    }

    public BannerWindow dismiss() {
        if (windowManager != null && bannerView != null) {
            try {
                windowManager.removeView(bannerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showing = false;
        attached = false;

        final BannerWindow next = BannerQueue.getInstance().next();
        if (next != null) {
            next.show(slideIn);
            if (next.autoClose) {
                // The banner's own autoDismissAfter timer started when that method was called,
                // while the banner was waiting in the queue and not attached, so it may already
                // have run without effect. A fixed 5000 ms timer is therefore started again,
                // whatever delay was first requested.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (next.attached) {
                            next.dismiss();
                        }
                    }
                }, 5000);
            }
        }

        return this;
    }

    public BannerWindow setNegativeAction(View.OnClickListener onClickListener) {
        return setClickListener(ResourceUtil.getIdRes("m4399_ope_id_banner_action_negative"),
                onClickListener);
    }

    public BannerWindow setPositiveAction(View.OnClickListener onClickListener) {
        return setClickListener(ResourceUtil.getIdRes("m4399_ope_id_banner_action_positive"),
                onClickListener);
    }

    public BannerWindow showCountdown(final String format, long millis,
                                   final boolean countClose) {
        final TextView countView =
                (TextView) bannerView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_action_negative"));
        if (countView != null) {
            // Integer division drops the remainder: 5500 ms gives 5. Under 1000 ms gives 0, and
            // then the runnable matches neither branch, so the countdown itself never dismisses
            // the banner.
            final long seconds = millis / 1000;
            if (TextUtils.isEmpty(format)) {

                countView.setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_close_count"),
                        seconds));
            } else {
                countView.setText(String.format(format, seconds));
            }

            final Runnable runnable = new Runnable() {
                long remaining = seconds;

                @Override
                public void run() {
                    // Counting down...
                    if (remaining > 1) {
                        if (TextUtils.isEmpty(format)) {
                            countView.setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes(
                                    "m4399_ope_close_count"), --remaining));
                        } else {
                            countView.setText(String.format(format, --remaining));
                        }
                        countView.postDelayed(this, COUNTDOWN_INTERVAL);
                    } else if (remaining == 1) {
                        // Change to 'Close' text
                        countView.setText(ResourceUtil.getStringRes("m4399_ope_close"));
                        countView.removeCallbacks(this);

                        scheduleDismiss(1000);
                    }
                }
            };

            countView.postDelayed(runnable, COUNTDOWN_INTERVAL);

            countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The counter is only increased when countClose is set, and only up to
                    // MAX_CLOSE_COUNT, so repeated closes leave it at 3.
                    if (countClose && StorageHelper.getInt(CLOSE_COUNTER_KEY, 0) <
                            MAX_CLOSE_COUNT) {
                        StorageHelper.putInt(CLOSE_COUNTER_KEY, StorageHelper.getInt(CLOSE_COUNTER_KEY, 0)
                                + 1);
                    }

                    // The pending tick is cancelled first, so it cannot schedule a second dismiss
                    // after this one.
                    countView.removeCallbacks(runnable);
                    dismiss();

                }
            });
        }

        return this;
    }

    /**
     * The delay starts when this is called, not when the banner appears. Setting autoClose also
     * stops show() from applying its default left margin.
     */
    public BannerWindow autoDismissAfter(long delayedMillis) {
        autoClose = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BannerWindow.this.attached) {
                    BannerWindow.this.dismiss();
                }
            }
        }, delayedMillis);

        return this;
    }

    public BannerWindow setClickListener(int id, View.OnClickListener onClickListener) {
        if (bannerView != null) {
            View view = bannerView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
        return this;
    }

    public BannerWindow show(boolean slidIn) {
        try {
            // This writes the static field shared by all banners, not a field of this banner.
            this.slideIn = slidIn;

            final Activity activity = OperateContext.getInstance().getActivity();
            if (bannerView == null || !ActivityStateHelper.isAlive(activity)) {
                return this;
            }

            windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            // If another banner is on screen, this one is only queued. dismiss() of the current
            // banner will show it later.
            if (showing) {
                BannerQueue.getInstance().add(this);
                return this;
            }

            if (windowManager != null) {

                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                // Not focusable, so key input stays with the activity. No layout limits, so the
                // window may start off-screen for the slide-in.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                // The activity window's token ties the panel to that activity's window.
                layoutParams.token = activity.getWindow().getDecorView().getWindowToken();

                int width = activity.getResources().getDimensionPixelOffset(ResourceUtil.getDimenRes(
                        "m4399_ope_banner_width"));
                // The default left margin is applied only when the caller set no x and did not
                // call autoDismissAfter before this.
                if (layoutParams.x == 0 && !autoClose) {
                    layoutParams.x = activity.getResources().getDimensionPixelOffset(
                            ResourceUtil.getDimenRes(
                            "m4399_ope_bind_input_margin_left"));
                }
                // Slide in from off-screen, then animate back to finalX
                final int finalX = layoutParams.x;
                // When sliding in, the banner starts one banner-width to the left of its position
                // and animateSlide moves it to finalX.
                layoutParams.x = BannerWindow.this.slideIn ? -1 * width : layoutParams.x;
                layoutParams.y = activity.getResources().getDimensionPixelOffset(
                        ResourceUtil.getDimenRes(
                        "m4399_ope_bind_input_margin_left"));
                // The timestamp keeps the window titles of different banners distinct.
                layoutParams.setTitle("BannerNotification:" + System.currentTimeMillis());

                windowManager.addView(bannerView, layoutParams);

                if (BannerWindow.this.slideIn) {
                    animateSlide(width, finalX);
                }
                showing = true;
                attached = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public BannerWindow scheduleDismiss(long delayedMillis) {
        if (attached) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, delayedMillis);
        }
        return this;
    }

    public void dismissAll() {
        // The queue is emptied first, so the dismiss() that follows finds no next banner to show.
        BannerQueue.getInstance().clear();
        dismiss();
    }

    /**
     * Moves the window right by width/8 on each tick: the first tick runs after 10 ms and the rest
     * every 20 ms. With width 800 it starts at x = -800, goes -700 through -100, and reaches 0 on
     * the eighth tick, where it snaps to targetX. It stops early if the banner has been dismissed.
     */
    private void animateSlide(final int width, final int targetX) {

        // Animate slide in
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!attached) {
                    return;
                }
                // Animation
                layoutParams.x += width / 8;
                // Once x reaches -1 or more it is set straight to targetX, so the last step cannot
                // overshoot.
                layoutParams.x = layoutParams.x >= -1 ?
                        targetX :
                        layoutParams.x;
                windowManager.updateViewLayout(bannerView, layoutParams);
                if (layoutParams.x < -1) {
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }, 10);
    }
}
