/*
 * Tracks a logged-in user's play time and reacts to the server's verdicts. As an Observer of the
 * account, it starts, restarts or stops watching when the login changes. Each unpaused check from
 * AntiBroadcast adds step seconds to elapsed, stores them per uid, and sends a heartbeat once per
 * server interval. Responses come back through the AntiCallback methods, which show popups or run
 * a countdown on the same TaskHandler. init must run first, because every other path uses the
 * objects it creates.
 */
package cn.m4399.operate.identity.anti;

import android.text.TextUtils;

import cn.m4399.operate.Notice;
import cn.m4399.operate.AntiDialog;
import cn.m4399.operate.AntiPage;
import cn.m4399.operate.HeartbeatResponse;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.account.notice.NoticeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AntiWatcher implements AntiCallback, Observer {

    private final TaskHandler handler;
    private HeartbeatRequester heartbeat;
    /**
     * Seconds counted since watching began. It resets to 1 on start and is set to -1 once watching
     * ends or times out.
     */
    private int elapsed = 1;
    /**
     * Cleared by stopCountdown. While it is false, setPaused still advances elapsed but neither
     * stores counts nor sends heartbeats.
     */
    private boolean watching = true;
    private boolean paused;
    private boolean timedOut;
    /**
     * Seconds added per unpaused check; the default of 5 equals what CountdownTask subtracts per
     * run.
     */
    private int step = 5;
    private CountdownTask countdown;
    private AntiAddictionDialogManager popupManager;
    private AntiBroadcast broadcastMonitor;
    private static final int INTERVAL_MS = 1000;
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            heartbeat.sendHeartbeat();
        }
    };
    private static final int MAX_COUNT = 5;

    public AntiWatcher(Observable o) {
        handler = new TaskHandler();
        o.addObserver(this);
    }

    private void clearPopups() {
        popupManager.dismissAll();
    }

    /**
     * Ends the current round but keeps the uid and token. destroy, by contrast, clears them
     * through heartbeat.reset.
     */
    private void stopKeepToken() {
        Logger.verbose("anti keepTokenDestroy");
        clearPopups();
        stopCountdown();
        timedOut = true;
        elapsed = -1;
        heartbeat.clearState();
    }

    private void resetKeepToken() {
        stopKeepToken();
        startKeepToken();
    }

    private void startKeepToken() {
        Logger.verbose("start keepTokenWatch");
        broadcastMonitor.register();
        handler.reset();
        elapsed = 1;
        timedOut = false;
        watching = true;

        // The first heartbeat goes out straight away rather than after an interval.
        handler.execute(heartbeatTask);
    }

    private void startWatch() {
        // Proceeds only when the login uid differs from the one held. After destroy the held uid
        // is -1, so any non-empty uid passes.
        if (!heartbeat.updateUid()) {
            return;
        }

        Logger.verbose("start watch");
        broadcastMonitor.register();
        handler.reset();
        elapsed = 1;
        timedOut = false;
        watching = true;
        handler.execute(heartbeatTask);
    }

    public void destroy() {
        Logger.verbose("anti destroy");
        clearPopups();
        stopCountdown();
        timedOut = true;
        elapsed = -1;
        heartbeat.reset();
    }

    public void init() {
        // Today's date is a key in the same preferences as the per-uid counts. A stored value of 1
        // shows that today's wipe below has already run.
        String today = (new SimpleDateFormat("yyy_MM_dd", Locale.CHINA)).format(new Date());
        int todayCount = AntiPrefs.readCount(today);
        // A new day starts with cleared counters
        if (todayCount == 0) {
            AntiPrefs.clearAll();
            AntiPrefs.putCount(today, 1);
        }
        popupManager = new AntiAddictionDialogManager(this);
        heartbeat = new HeartbeatRequester(this);
        broadcastMonitor = new AntiBroadcast(this);
        broadcastMonitor.scheduleCheck();
    }

    /**
     * destroy clears the held uid, so startWatch sees a changed uid and begins a new round.
     */
    public void restart() {
        destroy();

        startWatch();
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (arg instanceof UserAccount) {
            if (((UserAccount) arg).isLoggedIn()) {
                // While a login result is awaited, the round is reset without the uid check and
                // without dropping the token.
                if (OperateContext.getInstance().isWaitingResult()) {
                    resetKeepToken();
                } else {
                    this.restart();
                }
            } else {
                destroy();
            }
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public void stopCountdown() {
        watching = false;
        if (countdown != null) {
            countdown.cancel();
        }
    }

    @Override
    public void cancelNotice() {
        NoticeManager.getInstance().showNotice();
    }

    @Override
    public int getElapsed() {
        return elapsed;
    }

    @Override
    public void onHeartbeatEnd() {
        heartbeat.resetState();
    }

    @Override
    public void setPaused(boolean pause) {
        this.paused = pause;
        if (!pause) {
            if (heartbeat.dialogShown) {
                // Stop heartbeat
                return;
            }

            // While a dialog or page is up, elapsed stays frozen; otherwise it grows by step on
            // every unpaused check.
            elapsed += step;

            if (!watching) {
                return;
            }

            AntiPrefs.addCount(heartbeat.getUid(), step);

            // A heartbeat goes out when elapsed crosses a multiple of the interval. With interval
            // 300 and step 5, elapsed runs 1, 6, ..., 296, 301, and 301 % 300 = 1 < 5 triggers the
            // send.
            if ((elapsed % heartbeat.intervalSeconds) < step) {
                handler.execute(heartbeatTask);
            }
        }
    }

    @Override
    public void onBubbleShow(Notice bubble) {
        Logger.error("onBubbleShow->isTimeOut=%s,%s", bubble, this.timedOut);
        // Bubbles with empty content, and any bubble after a timeout, are dropped.
        if (!TextUtils.isEmpty(bubble.content) && !timedOut) {
            popupManager.showBubble(bubble);
        }
    }

    @Override
    public void onDialogShow(AntiDialog pairVo) {

        // After a timeout no dialog is shown, and watching stops.
        if (timedOut) {
            Logger.verbose("onDialogShow->dialog show but timeout is true");
            this.watching = false;
            return;
        }
        boolean show;
        // The first-install flag is stored per uid and set on the first request, so only the first
        // call for that uid shows the dialog.
        if (pairVo.firstInstallOnly) {
            String key = OperateContext.getInstance().getLoginResult().uid + "_FIRST_INSTALL";
            show = !StorageHelper.getBoolean(key, false);
            StorageHelper.putBoolean(key, true);
        } else {
            show = true;
        }

        Logger.error("onDialogShow->show=%s,dialog=%s", show, pairVo);
        if (show) {
            popupManager.showDialog(pairVo);
        }
    }

    @Override
    public void onPageShow(AntiPage pairVo, Map<String, Object> i) {

        if (timedOut) {
            Logger.verbose("onDialogShow->dialog show but timeout is true");
            this.watching = false;
            return;
        }
        boolean show;
        if (pairVo.firstInstallOnly) {
            String key = OperateContext.getInstance().getLoginResult().uid + "_FIRST_INSTALL";
            show = !StorageHelper.getBoolean(key, false);
            StorageHelper.putBoolean(key, true);
        } else {
            show = true;
        }

        Logger.error("onDialogShow->show=%s,dialog=%s", show, pairVo);
        if (show) {
            popupManager.showPage(pairVo, i);
        }
    }

    @Override
    public void startCountdown(AntiDialog dialog, HeartbeatResponse.CountdownBubbles bubbles, int remain) {
        if (countdown != null) {
            countdown.cancel();
        }

        countdown = new CountdownTask(dialog, bubbles, remain);
        // Any earlier countdown is cancelled first, and the new task's first run comes 5000 ms
        // later.
        handler.schedule(countdown, 5 * 1000);
    }

    @Override
    public void onTimeout() {
        // Ends the round with elapsed at -1 and a requester holding no uid or token, so a new
        // round must come from update or restart.
        stopCountdown();
        timedOut = true;
        elapsed = -1;
        heartbeat.reset();
    }

    private class CountdownTask implements Runnable {

        private int remaining;
        private final HeartbeatResponse.CountdownBubbles bubbles;
        private final AntiDialog dialog;
        private boolean stopped;

        private CountdownTask(AntiDialog pairVo, HeartbeatResponse.CountdownBubbles pairVo1, int remain) {
            bubbles = pairVo1;
            dialog = pairVo;
            remaining = remain;
        }

        @Override
        public void run() {
            // Paused runs leave remaining untouched, so the countdown advances only while counting
            // does.
            if (stopped || AntiWatcher.this.paused) {
                return;
            }

            // Each run takes 5 seconds off the remaining time the server gave.
            remaining -= 5;
            Logger.error("count down remain =%s", remaining);
            int remainType = findThreshold(remaining, bubbles.thresholds);
            // A positive value picks the bubble keyed by that threshold, and -1 does nothing.
            if (remainType > 0) {
                Notice bubble = bubbles.bubbles.get(remainType);
                if (bubble != null) {
                    popupManager.showBubble(bubble);
                }
            } else if (remainType == 0) {
                // At zero the final dialog shows, the task stops, and the watch times out. A last
                // heartbeat then reports elapsed.
                AntiWatcher.this.popupManager.showDialog(dialog);
                stopped = true;
                AntiWatcher.this.timedOut = true;
                AntiWatcher.this.handler.execute(heartbeatTask);
            }
        }

        private void cancel() {
            // The task is marked stopped before it is removed from the handler, so a run already
            // under way returns at once.
            this.stopped = true;
            this.remaining = 0;
            AntiWatcher.this.handler.cancel(this);
        }

        /**
         * @return 0 when the countdown is over, the matching threshold, or -1 if none matches
         */
        private int findThreshold(int remain, List<Integer> thresholds) {
            // Each threshold covers a 5-second window. With thresholds 60 and 30, remain 58
            // matches 60 and remain 30 matches 30, while remain 40 or 25 matches none and gives
            // -1.
            if (remain <= 0) return 0;

            int result = -1;
            for (int type : thresholds) {
                if (remain > type - 5 && remain <= type) {
                    result = type;
                    break;
                }
            }

            return result;
        }
    }
}
