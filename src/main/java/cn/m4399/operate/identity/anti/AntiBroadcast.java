/*
 * Decides whether play-time counting should pause and passes the answer to the callback's
 * setPaused. A check task combines a screen-off flag with whether the app is in the foreground. A
 * broadcast receiver keeps that flag up to date, so the flag is the only state the receiver and
 * the check share.
 */
package cn.m4399.operate.identity.anti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.operate.AppInfo;
import cn.m4399.operate.OperateContext;

/**
 * Watches screen broadcasts and the app's foreground state and reports whether counting should pause.
 */

class AntiBroadcast {

    private static final int CHECK_INTERVAL_SECONDS = 5;
    private boolean screenOff;
    private final AntiCallback callback;
    private TaskHandler delayer;
    private Runnable checkTask;
    private boolean registered;

    AntiBroadcast(AntiCallback callback) {
        screenOff = false;
        delayer = new TaskHandler();
        checkTask = new Runnable() {
            @Override
            public void run() {
                // Without a context, only the screen state decides the pause.
                Context activity = OperateContext.getInstance().getContext();
                boolean shouldPause = screenOff;
                if (activity != null) {
                    shouldPause = screenOff || !AppInfo.isAppForeground();
                }

                callback.setPaused(shouldPause);
            }
        };

        registered = false;

        this.callback = callback;
    }

    void scheduleCheck() {
        // Schedules one check 5000 ms after this call through TaskHandler.
        delayer.schedule(checkTask, 5 * 1000);
    }

    void register() {
        if (registered) {
            return;
        }

        Context activity = OperateContext.getInstance().getContext();
        // Returning before registered is set lets a later call try again once a context exists.
        if (activity == null) {
            return;
        }

        registered = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        AntiBroadcastReceiver receiver = new AntiBroadcastReceiver();
        // Registered on the application context rather than on an activity.
        activity.getApplicationContext().registerReceiver(receiver, filter);
    }

    public class AntiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The flag clears only on unlock (user present), not on screen-on, so a lit lock
                // screen still counts as paused.
                screenOff = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenOff = false;
            }
        }
    }
}
