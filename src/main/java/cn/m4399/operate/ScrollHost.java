/*
 * Lists what FlingScroller needs from the view it moves: its size and position, the bounds of its
 * surface, moves and mode changes, and posting work to the view's thread.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * What FlingScroller moves: a round view of some diameter on a surface, moved by deltas.
 */
interface ScrollHost {
    Context getContext();

    void setTouchEnabled(boolean enabled);

    int getDiameter();

    int getPosX();

    int getPosY();

    int getSurfaceWidth();

    int getSurfaceHeight();

    void setPosition(int dx, int dy);

    /** A scroll has ended. */
    void hide();

    void setMode(int mode);

    /**
     * The same signatures as View's post, postDelayed and removeCallbacks, so a View subclass can
     * implement them without extra code.
     */
    boolean post(Runnable action);

    boolean postDelayed(Runnable action, long delayMillis);

    boolean removeCallbacks(Runnable action);
}
