/*
 * Posts tasks to the main thread's Handler, either once or in a repeating loop. The repeating map
 * links each caller's task to the wrapper that reschedules it, so cancel and reset can find and
 * remove that wrapper.
 */
package cn.m4399.operate.identity.anti;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread: at once, or again and again with a period until cancelled.
 */
class TaskHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, Runnable> repeating = new HashMap<>();

    void execute(Runnable task) {
        handler.post(task);
    }

    /**
     * Runs the task after the period, then every period, until cancel or reset.
     */
    void schedule(final Runnable task, final long periodMillis) {
        // Scheduling a task that already repeats replaces its old loop instead of running two.
        cancel(task);
        Runnable repeat = new Runnable() {
            @Override
            public void run() {
                task.run();
                // If cancel or a newer schedule happens while task.run is executing, the map no
                // longer points at this wrapper, so it stops instead of posting again.
                if (repeating.get(task) == this) {
                    handler.postDelayed(this, periodMillis);
                }
            }
        };
        repeating.put(task, repeat);
        handler.postDelayed(repeat, periodMillis);
    }

    void cancel(Runnable task) {
        Runnable repeat = repeating.remove(task);
        if (repeat != null) {
            handler.removeCallbacks(repeat);
        }
        // Also drops any one-off post of the same task made through execute.
        handler.removeCallbacks(task);
    }

    void reset() {
        for (Runnable repeat : repeating.values()) {
            handler.removeCallbacks(repeat);
        }
        repeating.clear();
        // Clears everything posted through this Handler, including execute tasks; messages of
        // other Handlers on the main Looper are untouched.
        handler.removeCallbacksAndMessages(null);
    }
}
