/*
 * Schedules one delayed fade on the host window. start restarts a three-second countdown, and stop
 * and pause cancel it. When the countdown runs out, the host is marked faded and then the listener
 * is told.
 */
package cn.m4399.operate;

/**
 * Fades the ball a while after it came to rest at its edge; the listener hears when it has.
 */
class EdgeHelper {
    private static final long FADE_DELAY = 3000;
    private final PingPopupWindow host;
    private final Listener listener;
    private final Runnable fade = new Runnable() {
        @Override
        public void run() {
            host.setFaded(true);
            listener.onAnimationEnd();
        }
    };

    EdgeHelper(PingPopupWindow host, Listener listener) {
        this.host = host;
        this.listener = listener;
    }

    void start() {
        // Removing any pending fade first means repeated starts never stack, so only the last
        // start's delay counts.
        host.removeCallbacks(fade);
        host.postDelayed(fade, FADE_DELAY);
    }

    void stop() {
        host.removeCallbacks(fade);
    }

    void pause() {
        host.removeCallbacks(fade);
    }

    interface Listener {
        void onAnimationEnd();
    }
}
