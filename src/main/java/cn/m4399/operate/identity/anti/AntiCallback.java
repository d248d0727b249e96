/*
 * Callbacks through which the broadcast monitor and heartbeat requester drive the watcher:
 * pausing, showing bubbles, dialogs and pages, running or stopping the countdown, ending on
 * timeout, and reading elapsed seconds.
 */
package cn.m4399.operate.identity.anti;

import cn.m4399.operate.Notice;
import cn.m4399.operate.AntiDialog;
import cn.m4399.operate.AntiPage;
import cn.m4399.operate.HeartbeatResponse;

import java.util.Map;

interface AntiCallback {

    void setPaused(boolean paused);

    void onBubbleShow(Notice bubble);

    void onDialogShow(AntiDialog dialog);

    void onTimeout();

    void onPageShow(AntiPage page, Map<String, Object> i);

    void startCountdown(AntiDialog dialog, HeartbeatResponse.CountdownBubbles bubbles, int remain);

    void stopCountdown();

    void cancelNotice();

    int getElapsed();

    void onHeartbeatEnd();
}
