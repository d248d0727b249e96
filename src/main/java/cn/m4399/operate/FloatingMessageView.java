/*
 * Shows float messages one at a time in a window-manager overlay beside a floating ball. show()
 * makes a message current when the dismiss timer is idle and queues it otherwise. The five-second
 * DismissTimer and the close and next clicks all go through onNextClick, which takes the head of
 * the queue or hides the view when the queue is empty. placeAt positions the bubble and its arrow
 * by the screen edge the ball is near, and stores the ball position so queued messages reuse it.
 * Screen size starts from the default display and is updated by onSizeChanged.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FloatingMessageView extends FloatView implements ActivityLayoutWatcher.FloatLayoutListener {
    private static final int EDGE_MARGIN = 5;
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    /**
     * Queue of waiting messages in arrival order; onNextClick takes from the front.
     */
    private final List<PendingMessage> pending = new ArrayList<>();
    private final DismissTimer timer = new DismissTimer();
    private int screenWidth;
    private int screenHeight;
    /**
     * True while the view is attached to the window manager; it chooses between addView and
     * updateViewLayout and guards removeViewImmediate.
     */
    private boolean shown;

    private int lastX;
    private int lastY;
    private int lastSize;

    FloatingMessageView(Context context) {
        super(context, FloatView.newBuilder(context).getConfig());

        layoutParams = WindowParams.create(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    int getCount() {
        // Counts only queued messages, not the one on screen.
        int count = 0;
        for (PendingMessage unused : pending) {
            count++;
        }
        return count;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    boolean hasNextButton() {
        return getCount() > 0;
    }

    @Override
    boolean isCounterHidden() {
        // Reads model, so it needs a current message; it hides the counter for non-interactive
        // messages or when nothing is queued.
        return !model.interactive || !hasNextButton();
    }

    /**
     * Clears the message state like hide() but leaves the view attached to the window.
     */
    void reset() {
        model = null;
        timer.halt();
        pending.clear();
    }

    void hide() {
        model = null;
        timer.halt();
        pending.clear();
        if (shown) {
            shown = false;
            windowManager.removeViewImmediate(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    void onCloseClick(boolean focused) {
        super.onCloseClick(focused);

        // Closing a non-interactive message just moves on. Closing an interactive one first drops
        // every queued non-interactive message: a queue of [A non-interactive, B interactive]
        // becomes [B].
        if (!model.interactive) {
            onNextClick(false);
        } else {
            // Keep only interactive messages pending while an interactive one is shown.
            Iterator<PendingMessage> it = pending.iterator();
            while (it.hasNext()) {
                if (!it.next().message.interactive) {
                    it.remove();
                }
            }
            onNextClick(false);
        }
    }

    @Override
    void onNextClick(boolean keepBack) {
        super.onNextClick(keepBack);

        // The next message reuses the last ball position. halt then begin restarts the countdown
        // from the full five seconds.
        if (!pending.isEmpty()) {
            PendingMessage next = pending.get(0);
            pending.remove(0);

            // Set new message
            model = next.message;
            // Attach listener to see if clicked.
            setListener(next.listener);

            // Show itself
            placeAt(lastX, lastY, lastSize);

            // Schedule to hide this message
            timer.halt();
            timer.begin();
            invalidate();
        } else {
            hide();
        }
    }

    // Screen edge the ball is near: 1 left, 2 right, 3 top, 4 bottom.
    private int edgeOf(int x, int y, int floatEdge) {
        // Top and bottom are checked before right, so a ball in a corner counts as top or bottom,
        // and any other position defaults to left. For example, with floatEdge 60, y = 30 gives 3.
        if (y <= floatEdge) {
            return 3;
        }

        if (y >= screenHeight - floatEdge) {
            return 4;
        }

        if (x >= screenWidth - floatEdge) {
            return 2;
        }

        return 1;
    }

    void placeAt(int x, int y, int floatEdge) {
        if (model == null) {
            return;
        }

        lastX = x;
        lastY = y;
        lastSize = floatEdge;

        int bubbleWidth = style.dimens.maxWidth;

        // Widens the ball size by 5 pixels, so a ball within that distance of an edge still counts
        // as at the edge.
        int edge = edgeOf(x, y, floatEdge + 5);

        if (edge == 2) {
            // Ball at the right edge: place the message to its left.
            arrow.setArrowSize(0.5f, 0.5f);

            layoutParams.x = (x - bubbleWidth);
            // Centers the bubble vertically on the ball: y + size/2 - height/2.
            layoutParams.y = (y + floatEdge / 2 - computeHeight() / 2);
        } else if (edge == 1) {
            // Ball at the left edge: place the message to its right.
            arrow.setArrowSize(0.5f, 0.5f);

            layoutParams.x = (x + floatEdge);
            layoutParams.y = (y + floatEdge / 2 - computeHeight() / 2);
        } else if (edge == 3) {
            // Ball at the top edge: place the message below it.
            int center = x + floatEdge / 2;
            int align = y + floatEdge;

            // Past the left edge, set at the left edge
            if (center < bubbleWidth / 2) {
                arrow.setArrowSize(center * 1.0f / bubbleWidth, 0);

                layoutParams.x = (0);
                layoutParams.y = (align);
            } else if (center > screenWidth - bubbleWidth / 2) {
                // Past the right edge, set at the right edge
                int offset = screenWidth - center;

                // Near the right side the bubble is pinned to screenWidth - bubbleWidth, with
                // scale 1 - offset/width. Screen 1080, center 1000 and width 400 give offset 80
                // and scale 0.8.
                float scale = 1.0f - offset * 1.0f / bubbleWidth;
                arrow.setArrowSize(scale, scale);

                layoutParams.x = (screenWidth - bubbleWidth);
                layoutParams.y = (align);
            } else {
                // Not past the edge, set at the middle
                arrow.setArrowSize(0.5f, 0.5f);

                // the center of the message sign is aligned with the float ball
                layoutParams.x = (center - bubbleWidth / 2);
                layoutParams.y = (align);
            }

        } else {
            // Ball at the bottom edge: place the message above it.
            int centerX = x + floatEdge / 2;
            // At the bottom the bubble top sits computeHeight above the ball's y, with the same
            // horizontal pinning as at the top.
            int centerY = y - computeHeight();

            // the left edge
            if (centerX < bubbleWidth / 2) {
                arrow.setArrowSize(centerX * 1.0f / bubbleWidth, 0);

                layoutParams.x = (0);
                layoutParams.y = (centerY);
            } else if (centerX > screenWidth - bubbleWidth / 2) {
                // the right edge
                int dragOffsetX = screenWidth - centerX;

                float scale = 1.0f - dragOffsetX * 1.0f / bubbleWidth;
                arrow.setArrowSize(scale, scale);

                layoutParams.x = (screenWidth - bubbleWidth);
                layoutParams.y = (centerY);
            } else {
                // the middle
                arrow.setArrowSize(0.5f, 0.5f);
                layoutParams.x = (centerX - bubbleWidth / 2);
                layoutParams.y = (centerY);
            }
        }

        arrow.setSide(edge, style.dimens.cornerRadius);

        requestLayout();

        if (shown) {
            windowManager.updateViewLayout(this, layoutParams);
        } else {
            shown = true;
            windowManager.addView(this, layoutParams);
        }
    }

    /**
     * Paints and line layout are prepared for each message when it arrives, whether queued or not.
     * The first message only becomes the model; it appears on screen only after placeAt is called.
     */
    void show(PopupConfig.FloatMessage msg, PopupConfig.FloatAction listener) {
        if (msg == null) {
            return;
        }

        PendingMessage pm = new PendingMessage(msg, listener);

        setTitlePaint();
        FloatView.setTitleOffset(msg, style.dimens);
        setBodyPaint();
        FloatView.layoutLines(msg, paint, style.dimens);

        if (timer.isIdle()) {
            // Show instantly
            setListener(listener);

            // Set new message
            model = msg;

            // Schedule to hide this message
            timer.begin();
        } else {
            pending.add(pm);
        }
    }

    /**
     * Message info
     */
    final class PendingMessage {
        PopupConfig.FloatMessage message;
        PopupConfig.FloatAction listener;

        PendingMessage(PopupConfig.FloatMessage msg, PopupConfig.FloatAction clickListener) {
            message = msg;
            listener = clickListener;
        }
    }

    /**
     * The idle flag tracks whether a countdown is running; begin clears it, and halt and onFinish
     * set it.
     */
    private class DismissTimer extends CountDownTimer {
        private boolean idle = true;

        DismissTimer() {
            // 5s, show next message
            super(5000, 1000);
        }

        void begin() {
            idle = false;
            start();
        }

        void halt() {
            idle = true;
            cancel();
        }

        boolean isIdle() {
            return idle;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Set before onNextClick, so a following message's begin can mark the timer busy
            // again.
            idle = true;
            onNextClick(false);
        }
    }
}
