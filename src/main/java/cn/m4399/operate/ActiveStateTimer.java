package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Measure operate running and active times, and tick in every interval.
 *
 * Runs on UI thread and all tasks will execute there also.
 */
public class ActiveStateTimer {
    /**
     * All times are in seconds and are counted per tick, not measured. This count is an estimate
     * accurate to within one interval.
     */
    private final long intervalSecs;
    private final long startTime;       // The timestamp of when session instantiates
    private boolean started;            // true if the timer has started already.
    private boolean active;             // true if the screen is visible already.
    private long accumulatedTime;       // The accumulated time when screen is visible only.
    private static final int MSG_TICK = 0xff;

    // Listeners
    private final CopyOnWriteArrayList<ConditionListener> conditionTasks =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    /**
     * Ticks come from a background scheduler but are handled on the main looper, so the counters
     * and listeners only change on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new ActiveHandlerCallback());
    private ScheduledFuture<?> timerFuture;

    public ActiveStateTimer(long durationSecs) {
        startTime = SystemClock.elapsedRealtime();
        this.intervalSecs = durationSecs;
    }

    /**
     * Runs only once. stop() does not reset started, so a stopped timer cannot be restarted.
     */
    public void start() {
        if (started) {
            return;
        }

        // Dispatch launching
        notifyStateChanged(AppState.APP_DID_FINISH_LAUNCHING);
        // The app is taken to be active at launch. The first tick then compares against that.
        active = true;

        // Tick immediately, then once every interval.
        timerFuture = Executors.newScheduledThreadPool(1)
                .scheduleAtFixedRate(new TickTask(), 0, intervalSecs, TimeUnit.SECONDS);
        started = true;
    }

    private class TickTask implements Runnable {
        @Override
        public void run() {
            // Foreground state is sampled on the worker thread and carried as msg.obj.
            handler.obtainMessage(MSG_TICK, AppInfo.isAppForeground()).sendToTarget();
        }
    }

    private class ActiveHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean active = (Boolean) msg.obj;
            // On a state change count half an interval and dispatch the new state.
            if (active != ActiveStateTimer.this.active) {
                // A switch counts half an interval, since the change happened at some point inside
                // it. With 60 s ticks, that adds 30 s. Integer division means an interval of 1
                // adds 0.
                accumulatedTime += intervalSecs / 2;
                notifyStateChanged(active ?
                        AppState.APP_DID_BECOME_ACTIVE : AppState.APP_WILL_RESIGN_ACTIVE);
                ActiveStateTimer.this.active = active;
            } else if (active) {
                // A steady inactive tick adds nothing. Running time, measured separately, keeps
                // growing.
                accumulatedTime += intervalSecs;
            }
            notifyTick(active);
            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }
    }

    // Trigger on every tick.
    private void notifyTick(boolean active) {
        // This is wall time since construction in milliseconds, while activeTime is in seconds.
        long initiative = SystemClock.elapsedRealtime() - startTime;
        // The copy-on-write lists let tasks unregister themselves during onTick without breaking
        // the loop.
        for (ConditionListener task : conditionTasks) {
            task.onTick(active, accumulatedTime, initiative, intervalSecs);
        }
    }

    private void notifyStateChanged(AppState state) {
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
    }

    public void addConditionTask(ConditionListener task) {
        conditionTasks.add(task);
    }

    public void removeConditionTask(ConditionListener task) {
        conditionTasks.remove(task);
    }

    /**
     * Force to stop timer.
     */
    public void stop() {
        if (timerFuture != null) {
            timerFuture.cancel(true);
        }
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Declares application's states.
     */
    public enum AppState {
        APP_DID_FINISH_LAUNCHING, APP_WILL_RESIGN_ACTIVE, APP_DID_BECOME_ACTIVE;
    }

    /**
     * Notifies that application's running state has ticked in every sampling interval.
     */
    public abstract static class ConditionTaskBase implements ConditionListener {
        protected final long threshold;
        protected long activeSecs;

        public ConditionTaskBase(long thresholdSecs) {
            threshold = thresholdSecs;
        }
    }

    public interface ConditionListener {
        /**
         * Notifies that conditions have changed.
         * This is invoked after the {@link ActiveStateTimer} has ticked the application running
         * state once and has decided the application wake or sleep.
         * And also all condition tasks can constantly get the application running times
         * when sleep.
         *
         * @param isActive    true if the application is running active
         * @param activeTime  the application has ran in screen visible only
         * @param runningTime the application has ran whole times from launching occurs
         * @param interval    the sampling interval
         */
        void onTick(boolean isActive, long activeTime, long runningTime, long interval);
    }

    // 相对时长任务
    public abstract static class RelativeConditionTask implements ConditionListener {
        // 触发时长
        protected final long threshold;
        // A relative time.
        protected long activeSecs;

        public RelativeConditionTask(long threshold) {
            this(threshold, 0);
        }

        /**
         * accumulated lets a task resume from seconds it already counted.
         */
        public RelativeConditionTask(long threshold, long accumulated) {
            this.threshold = threshold;
            this.activeSecs = accumulated;
        }

        /**
         * Removes the task from the session timer. It is safe to call from within onTick.
         */
        protected final void unregister() {
            OperateContext.getInstance().getSession().removeConditionTask(this);
        }

        @Override
        public String toString() {
            return String.format(Locale.CHINA,
                    "RelativeConditionTask %d: [threshold: %d, activeSecs = %d]",
                    this.hashCode(), threshold, activeSecs);
        }
    }

    // 绝对时长任务
    public abstract static class AbsoluteConditionTask implements ConditionListener {
        // 触发时长
        protected final long threshold;

        public AbsoluteConditionTask(long threshold) {
            this.threshold = threshold;
        }

        protected final void unregister() {
            OperateContext.getInstance().getSession().removeConditionTask(this);
        }

        @Override
        public String toString() {
            return String.format(Locale.CHINA, "AbsoluteConditionTask %d: [threshold: %d]",
                    this.hashCode(), threshold);
        }
    }

    // Used for consuming state changed events.
    public interface StateListener {
        void onStateChanged(AppState state);
    }
}
