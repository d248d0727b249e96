/*
 * The ball's position lives only in layoutParams.x and y, which every move, snap and query reads,
 * and WindowManager sees a change only through moveBy and only while showing is true. The
 * ScrollHost given to FlingScroller points back at this object: it reads position and screen size
 * from here, moves through moveBy, dims through setDrawAlpha, and can switch touch off. Touches
 * reach FloatTouchController only while touchEnabled is true. Call prepare before show so the
 * screen size and start point are set. Call setCallback before any drag or tap, and use hide to
 * stop auto-hide and the scroller before the view is removed.
 */
package cn.m4399.operate;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating ball: the ping indicator in a window of its own over the game. FloatTouchController
 * turns its touches into drags, taps and long presses; FlingScroller settles it at the nearest edge
 * once it is let go, and slides it half past that edge a while later. The presenter hears, through
 * Callback, the ball's centre while it is dragged, the end of each settling, the settled position,
 * the lock and the taps.
 */
class PingPopupWindow {
    private final PingIndicatorView indicator;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final FloatTouchController touchController;
    private final FlingScroller scroller;
    private Callback callback;
    private boolean showing;
    /**
     * Set only by the scroller through ScrollHost; while it is false, every touch is declined.
     */
    private boolean touchEnabled = true;
    /**
     * Zero until prepare or setScreenSize runs. The scroller and setFaded clamp against these
     * sizes, so with both at 0, setFaded(false) moves the ball to 0,0.
     */
    private int screenWidth;
    private int screenHeight;

    PingPopupWindow(Context context, PingIndicatorView.Style style) {
        indicator = new PingIndicatorView(context, style);
        // The style's start state goes into the view here; later changes come through setLocked,
        // setFaded and the scroller's setMode.
        indicator.setDrawAlpha(style.drawAlpha);
        indicator.setLocked(style.locked);
        indicator.setProgress(style.progressAngle, style.progress);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // One LayoutParams object lasts as long as this window, and its x and y hold the ball's
        // position.
        layoutParams = WindowParams.create(context);
        touchController = new FloatTouchController(this);
        scroller = new FlingScroller(new ScrollHost() {
            @Override
            public Context getContext() {
                return PingPopupWindow.this.getContext();
            }

            @Override
            public void setTouchEnabled(boolean enabled) {
                touchEnabled = enabled;
            }

            @Override
            public int getDiameter() {
                return getSize();
            }

            @Override
            public int getPosX() {
                return PingPopupWindow.this.getPosX();
            }

            @Override
            public int getPosY() {
                return PingPopupWindow.this.getPosY();
            }

            @Override
            public int getSurfaceWidth() {
                return screenWidth;
            }

            @Override
            public int getSurfaceHeight() {
                return screenHeight;
            }

            // The scroller passes offsets here, and moveBy adds them to the current position.
            @Override
            public void setPosition(int dx, int dy) {
                moveBy(dx, dy);
            }

            @Override
            public void hide() {
                // let go over the close area: the presenter closes the ball, else hides the area
                if (callback != null) {
                    callback.onBackPressed2();
                }
            }

            @Override
            public void setMode(int mode) {
                // The mode number is passed on unchanged as the draw alpha.
                indicator.setDrawAlpha(mode);
            }

            @Override
            public boolean post(Runnable action) {
                return PingPopupWindow.this.post(action);
            }

            @Override
            public boolean postDelayed(Runnable action, long delayMillis) {
                return PingPopupWindow.this.postDelayed(action, delayMillis);
            }

            @Override
            public boolean removeCallbacks(Runnable action) {
                return PingPopupWindow.this.removeCallbacks(action);
            }
        }, new FlingScroller.Listener() {
            @Override
            public void onDone() {
                finishSnap();
            }
        });
        indicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while touch is off leaves the event unhandled by the ball.
                return touchEnabled && touchController.onTouchEvent(event);
            }
        });
    }

    boolean isShowing() {
        return showing;
    }

    /** Starts at the left edge, a third down the screen. */
    void prepare() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Only the first prepare reads the metrics; a size already set through setScreenSize is
        // kept.
        if (screenWidth == 0) {
            setScreenSize(metrics.widthPixels, metrics.heightPixels);
        }
        layoutParams.x = 0;
        // A screen 1920 tall, for example, starts the ball at y 640.
        layoutParams.y = screenHeight / 3;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    void show() {
        // Prevents adding the same view twice, which WindowManager rejects.
        if (showing) {
            return;
        }
        showing = true;
        windowManager.addView(indicator, layoutParams);
        // Auto-hide starts only once the view is in the window.
        touchController.startAutoHide();
    }

    void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        // Auto-hide and the scroller stop first, so none of their posted steps runs against the
        // detached view.
        touchController.stopAutoHide();
        scroller.cancel();
        windowManager.removeViewImmediate(indicator);
    }

    /** The ping to the game server in milliseconds; 0 or less shows the logo. */
    void setStatus(int status) {
        indicator.setPingValue(status);
    }

    /** The red dot: something waits to be looked at in the user centre. */
    void setCancelable(boolean cancelable) {
        indicator.setShowWarning(cancelable);
    }

    void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * getX and getPosX both read layoutParams.x; the scroller reaches the latter through
     * ScrollHost.
     */
    int getX() {
        return layoutParams.x;
    }

    int getY() {
        return layoutParams.y;
    }

    int getSize() {
        return indicator.getIndicatorSize();
    }

    void setVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    void setLocked(boolean locked) {
        indicator.setLocked(locked);
        // The presenter hears every call, even one that sets the value the ball already has.
        if (callback != null) {
            callback.onLockChanged(locked);
        }
    }

    // what FloatTouchController moves

    Context getContext() {
        return indicator.getContext();
    }

    boolean post(Runnable action) {
        return indicator.post(action);
    }

    boolean postDelayed(Runnable action, long delayMillis) {
        return indicator.postDelayed(action, delayMillis);
    }

    boolean removeCallbacks(Runnable action) {
        return indicator.removeCallbacks(action);
    }

    void setFolded(boolean folded) {
        indicator.setLogoHidden(folded);
    }

    void setFaded(boolean faded) {
        indicator.setDrawAlpha(faded ? 128 : 255);
        // Fading uses alpha 128 against full 255. Unfading clamps each axis into 0 to the screen
        // size minus the ball size. With width 1080, size 120 and x at -60, the ball moves by 60
        // to x 0, while an x already inside moves by 0.
        if (!faded) {
            // a touch brings the ball back from half past its edge
            moveBy(Math.max(0, Math.min(layoutParams.x, screenWidth - getSize())) - layoutParams.x,
                    Math.max(0, Math.min(layoutParams.y, screenHeight - getSize())) - layoutParams.y);
        }
    }

    void moveBy(int dx, int dy) {
        layoutParams.x += dx;
        layoutParams.y += dy;
        // While the window is hidden, only the stored position changes, and the next show adds the
        // view there.
        if (showing) {
            windowManager.updateViewLayout(indicator, layoutParams);
        }
    }

    int getPosX() {
        return layoutParams.x;
    }

    int getPosY() {
        return layoutParams.y;
    }

    int getViewSize() {
        return getSize();
    }

    int getBoundWidth() {
        return screenWidth;
    }

    int getBoundHeight() {
        return screenHeight;
    }

    /** While dragged: the ball's centre, for the close area. */
    void updatePosition(int x, int y) {
        if (callback != null) {
            // x and y are the top-left corner, and half the size is added to give the centre:
            // 100,300 with size 120 gives 160,360.
            callback.onSizeChanged2(x + getSize() / 2, y + getSize() / 2);
        }
    }

    void snapToEdge() {
        scroller.snapToEdge();
    }

    /**
     * Reached from the scroller's Listener.onDone each time a settle ends.
     */
    void finishSnap() {
        if (callback != null) {
            callback.updateLayout();
        }
    }

    void onClicked(boolean longPressed) {
        if (callback != null) {
            callback.notifyCallback(longPressed);
        }
    }

    /**
     * Every use of the callback checks for null, so a window without one still moves and snaps but
     * tells no one.
     */
    interface Callback {
        void onLockChanged(boolean isLocked);

        /** A drag has ended: close the ball if it was let go over the close area. */
        void onBackPressed2();

        /** The ball's centre while it is dragged. */
        void onSizeChanged2(int x, int y);

        void updateLayout();

        void onLogout();

        void notifyCallback(boolean longClicked);
    }
}
