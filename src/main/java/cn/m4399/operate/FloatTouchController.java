/*
 * Turns touch events on a floating popup into drags, taps, long-press locking, edge snapping and a
 * delayed fold. onTouchEvent records the down position and feeds each event to a GestureDetector.
 * Once the finger has passed the touch slop, it moves the host by raw-coordinate deltas. On
 * release it asks the host to snap to an edge and restarts auto-hide. A long press toggles a
 * locked state that stops drags and the delayed fold. EdgeHelper reports onAnimationEnd back here,
 * and computeEdge derives which edge the view is near and how far past it.
 */
package cn.m4399.operate;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Handles the touch gestures of the floating view.
 */
class FloatTouchController implements EdgeHelper.Listener {
    /**
     * 60000 ms, one minute, before the view folds.
     */
    private static final int AUTO_HIDE_DELAY = 1000 * 60;
    /**
     * Static, so each new instance overwrites it with the scaled slop for its own context.
     */
    private static int touchSlop;

    private final PingPopupWindow host;
    private final EdgeHelper edgeHelper;
    private final GestureDetector gestureDetector;

    private int lastRawX;
    private int lastRawY;
    /**
     * Start of the gesture; the slop check measures total travel from here, not per-event deltas.
     */
    int downRawX;
    int downRawY;

    // 1: left, 2: right, 3: top, 4: bottom
    int edgeState = 1;
    private boolean moved;
    private boolean longPressed;
    /**
     * Set on ACTION_UP and cleared once finishSnap runs, so an edge animation not started by a
     * release does not finish a snap.
     */
    private boolean pendingSnap;

    // Edge snap animation settings.
    int snapOffset;
    // The changes from 0.0 to 1.0 when the FAB being moved to edges.
    float edgeRatio;

    /**
     * Besides folding, it sets longPressed, so later touches are handled as if locked until
     * another long press toggles it back.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            host.setFolded(true);
            host.moveBy(0, 0);
        }
    };

    FloatTouchController(final PingPopupWindow host) {
        this.host = host;
        this.edgeHelper = new EdgeHelper(host, this);

        FloatTouchController.touchSlop = ViewConfiguration.get(host.getContext()).getScaledTouchSlop();

        this.gestureDetector = new GestureDetector(host.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap restarts auto-hide unless the view is locked.
                if (!longPressed) {
                    startAutoHide();
                }
                // The click is forwarded when locked, or when the view lies inside the
                // quarter-size margin; a tap on a view pushed off the edge only restarts
                // auto-hide. Setting moved makes onTouchEvent return early for this ACTION_UP, so
                // no snap follows a tap.
                if (longPressed || !isOutsideCenter()) {
                    host.onClicked(longPressed);
                }
                return moved = true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Each long press toggles the lock. Unlocking schedules the fold again through
                // startAutoHide, while locking only restarts edgeHelper.
                longPressed = !longPressed;
                host.setLocked(longPressed);
                startAutoHide();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * edgeHelper is always restarted, but the fold is scheduled only while unlocked.
     */
    void startAutoHide() {
        edgeHelper.start();
        if (!longPressed) {
            host.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
        }
    }

    void stopAutoHide() {
        edgeHelper.stop();
        host.removeCallbacks(hideRunnable);
    }

    /**
     * Allows half the view to overhang. E.g. size 100 and bound width 720 give r 50, so x from -50
     * to 770 is in bounds. Once out of bounds, further drags are ignored.
     */
    private boolean isOutOfBounds() {
        final int curX = host.getPosX();
        final int curY = host.getPosY();

        final int r = host.getViewSize() / 2;
        return curX < -r || curX > host.getBoundWidth() + r || curY < -r || curY > host.getBoundHeight() + r;
    }

    /**
     * Uses a quarter of the size. E.g. size 100 gives r 25, so x counts as central from -25 to 720
     * - 75 = 645.
     */
    private boolean isOutsideCenter() {
        final int curX = host.getPosX();
        final int curY = host.getPosY();

        final int r = host.getViewSize() / 4;
        return curX < -r || curX > host.getBoundWidth() - r * 3 || curY < -r || curY > host.getBoundHeight() - r * 3;
    }

    @Override
    public void onAnimationEnd() {
        if (pendingSnap) {
            host.finishSnap();
            pendingSnap = false;
        }
    }

    /**
     * Checks top, bottom, left (only above 5/6 of the height) and right, in that order. If none
     * match, edgeState keeps its old value while offset and ratio return to 0. E.g. size 100 gives
     * r 50: y = -25 gives top, offset -90 and ratio 0.5. x = -25 gives left, offset 45 and ratio
     * 0.5. Width 720 with x = 645 gives right, offset -45 and ratio 0.5.
     */
    void computeEdge(final int x, final int y) {
        final int size = host.getViewSize();
        final float r = size >> 1;
        snapOffset = 0;
        edgeRatio = 0.0f;
        if (y <= 0) {
            // Offset about ± 180°
            edgeState = 3;
            snapOffset = (int) (y * 180.0f / r);
            edgeRatio = Math.abs(snapOffset / 180.0f);
        } else if (y >= host.getBoundHeight() - size) {
            edgeState = 4;
            edgeRatio = (y - host.getBoundHeight() + size) / r;
        } else if (x <= 0 && y < host.getBoundHeight() * 5 / 6) {
            edgeState = 1;
            // Offset about ± 90°
            snapOffset = (int) (-x * 90.0f / r);
            edgeRatio = Math.abs(snapOffset / 90.0f);
        } else if (x >= host.getBoundWidth() - size) {
            edgeState = 2;
            snapOffset = (int) ((x - host.getBoundWidth() + size) * -90.0f / r);
            edgeRatio = (x - host.getBoundWidth() + size) / r;
        }
    }

    boolean onTouchEvent(MotionEvent event) {
        // Skipped while locked, so the down position and moved are not reset and the rest of the
        // gesture is consumed below.
        if (!longPressed && event.getAction() == MotionEvent.ACTION_DOWN) {
            host.removeCallbacks(hideRunnable);
            edgeHelper.pause();
            host.setFaded(false);

            lastRawX = downRawX = (int) event.getRawX();
            lastRawY = downRawY = (int) event.getRawY();
            moved = false;
        }

        gestureDetector.onTouchEvent(event);
        // Once a tap has set moved, or while locked, the event is consumed here with no drag or
        // snap; moved stays true until the next unlocked down.
        if (!moved && !longPressed) {
            moved = false;
        } else {
            moved = true;
            return moved;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int nextRawX = (int) event.getRawX();
            int nextRawY = (int) event.getRawY();

            // Calculate the offset of the finger - raw
            int dx = nextRawX - lastRawX;
            int dy = nextRawY - lastRawY;

            lastRawX = nextRawX;
            lastRawY = nextRawY;

            // Only a move beyond the touch slop counts as a drag.
            final boolean isPhysicalMove = Math.max(Math.abs(nextRawX - downRawX),
                    Math.abs(nextRawY - downRawY)) > touchSlop;
            // After moveBy, the host's resulting position is what gets stored.
            if (isPhysicalMove && !isOutOfBounds()) {
                host.moveBy(dx, dy);
                int curX = host.getPosX();
                int curY = host.getPosY();
                host.updatePosition(curX, curY);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Snap the floating window.
            pendingSnap = true;
            host.snapToEdge();
            startAutoHide();
        }
        return true;
    }
}
