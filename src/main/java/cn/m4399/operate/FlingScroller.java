/*
 * Moves a floating host view to the nearest screen edge and, after a pause, scrolls it further
 * past that edge. snapToEdge picks the edge and the offset, and startScroll feeds them to a
 * Scroller and posts this Runnable to the host. Each run then applies one frame's movement until
 * the Scroller finishes. When a snap ends, resetRunnable is scheduled and the listener is told.
 * resetPosition then scrolls half a diameter further, and only the end of that second scroll
 * re-enables touch.
 */
package cn.m4399.operate;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

class FlingScroller implements Runnable {
    /**
     * Lower bound in milliseconds for any computed duration, and also the fixed duration of the
     * reset scroll.
     */
    private static final int MIN_SCROLL_DURATION = 100;
    /**
     * Milliseconds between the end of a snap and the run of resetRunnable.
     */
    private static final int RESET_DELAY = 3000;

    private final Scroller scroller;
    private Listener listener;

    // Edge the view sticks to: 1 left, 2 right, 3 top, 4 bottom
    private int state = 1;
    private boolean animating;
    /**
     * True while the running scroll is a snap; when the scroll ends, run uses it to choose between
     * scheduling the reset and re-enabling touch.
     */
    private boolean pendingFinish;
    /**
     * The Scroller's previous position; scrolls start at (0,0), so run can pass only the change
     * since the last frame.
     */
    private int lastX, lastY;
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetPosition();
        }
    };
    private final ScrollHost view;

    FlingScroller(ScrollHost scrollHost, Listener listener) {
        this.listener = listener;

        this.scroller = new Scroller(scrollHost.getContext(), new AccelerateDecelerateInterpolator());
        this.view = scrollHost;
    }

    private void scheduleReset() {
        stopScroll();
        this.view.postDelayed(resetRunnable, RESET_DELAY);
    }

    void snapToEdge() {
        // Touch stays off through the snap and the reset, and is turned back on only when the
        // reset scroll completes.
        this.view.setTouchEnabled(false);
        final int radius = this.view.getDiameter() / 2;
        int x = this.view.getPosX();
        int y = this.view.getPosY();
        int surfaceWidth = this.view.getSurfaceWidth();
        int surfaceHeight = this.view.getSurfaceHeight();

        int offsetX, offsetY;
        // The view's centre is in the top sixth of the surface; e.g. height 1200 and radius 50
        // with y 100 gives 150 < 200, so it goes to the top.
        if (y + radius < surfaceHeight / 6) {
            state = 3;
            offsetX = 0;
            // Also pulls x back into the range 0 to surfaceWidth minus the diameter, so the view
            // does not end partly off the side.
            if (x < 0) {
                offsetX = -x;
            } else if (x > surfaceWidth - (radius * 2)) {
                offsetX = (surfaceWidth - (radius * 2)) - x;
            }
            offsetY = -y;
            startScroll(offsetX, offsetY, computeDuration(y));
        } else if (y + radius > surfaceHeight * 5 / 6) {
            state = 4;
            offsetX = 0;
            if (x < 0) {
                offsetX = -x;
            } else if (x > surfaceWidth - (radius * 2)) {
                offsetX = (surfaceWidth - (radius * 2)) - x;
            }
            offsetY = surfaceHeight - (radius * 2) - y;
            startScroll(offsetX, offsetY, computeDuration(surfaceHeight - y));
        } else {
            // In the middle band the side is chosen by the view's left x against half the width.
            if (x < surfaceWidth / 2) {
                state = 1;
                offsetX = -x;
                offsetY = 0;
                startScroll(offsetX, offsetY, computeDuration(x));
            } else {
                state = 2;
                // E.g. width 1080, diameter 100 and x 700 give an offset of 280 and a duration of
                // computeDuration(380) = 118.
                offsetX = surfaceWidth - (radius * 2) - x;
                offsetY = 0;
                startScroll(offsetX, offsetY, computeDuration(surfaceWidth - x));
            }
        }
    }

    void stopScroll() {
        // Clears a pending reset, halts the Scroller and drops any queued frame, so no old
        // animation keeps moving the view.
        this.view.removeCallbacks(resetRunnable);
        this.scroller.forceFinished(true);
        this.view.removeCallbacks(this);
    }

    void cancel() {
        stopScroll();
        this.view.removeCallbacks(resetRunnable);
        this.animating = false;
    }

    @Override
    public void run() {
        // Returns true while the scroll is still running and updates the current position.
        if (scroller.computeScrollOffset()) {
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();

            this.view.setPosition(x - lastX, y - lastY);

            // Reposting queues the next frame; the loop ends only when computeScrollOffset returns
            // false.
            this.view.post(this);
            lastX = x;
            lastY = y;
        } else {
            this.view.removeCallbacks(this);
            if (pendingFinish) {
                scheduleReset();
                listener.onDone();
            }
            this.view.hide();
            if (!pendingFinish) {
                this.view.setTouchEnabled(true);
            }
        }
    }

    /**
     * 250 ms for each 800 px, with a floor of MIN_SCROLL_DURATION; e.g. 200 px gives 62, raised to
     * 100, and 1600 px gives 500.
     */
    private int computeDuration(int amount) {
        final float absAmount = Math.abs(amount);
        return Math.max((int) (absAmount * 1.0f / 800 * 250), MIN_SCROLL_DURATION);
    }

    private void startScroll(int x, int y, int duration) {
        if (!animating) {
            animating = true;
        }
        // Runs before the new scroll starts so that a pending reset or a queued frame from an
        // earlier scroll cannot interfere with it.
        stopScroll();

        scroller.startScroll(0, 0, x, y, duration);

        this.view.post(this);
        // Must match the Scroller's start of (0,0), or the first delta would be wrong.
        lastX = 0;
        lastY = 0;
        // Marks every scroll as a snap; resetPosition clears it again after calling this method.
        pendingFinish = true;
    }

    private void resetPosition() {
        this.view.setMode(0xff);
        final int radius = this.view.getDiameter() / 2;
        // Moves by half the diameter past the stored edge; e.g. radius 50 and state 1 give a move
        // of -50 on x.
        switch (state) {
            case 1:
                startScroll(-radius, 0, MIN_SCROLL_DURATION);
                break;
            case 2:
                startScroll(radius, 0, MIN_SCROLL_DURATION);
                break;
            case 3:
                startScroll(0, -radius, MIN_SCROLL_DURATION);
                break;
            case 4:
                startScroll(0, radius, MIN_SCROLL_DURATION);
                break;
        }
        // Has to come after startScroll, which sets the flag to true; otherwise the end of this
        // scroll would schedule yet another reset.
        pendingFinish = false;
    }

    interface Listener {
        void onDone();
    }
}
