/*
 * Coordinates the floating popup's parts: a PingPopupWindow built from the options, a
 * FloatingBall, a FloatingMessageView, and an ActivityLayoutWatcher that relays activity and size
 * events back here. show registers this presenter as callback on the watcher and the window. Size
 * and back events then move, show or hide the ball and message view. close unregisters, hides
 * everything and detaches the watcher. A PopupConfig.Callback set through showPopup turns on click
 * reporting, lock toasts and click forwarding.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

class PopupPresenter
        implements PopupView, ActivityLayoutWatcher.ActivityCallback,
        PingPopupWindow.Callback {

    private ActivityLayoutWatcher viewHelper;
    private PingPopupWindow sessionHelper;
    private FloatingBall timerHelper;
    private FloatingMessageView layoutHelper;
    /**
     * Set only by showPopup; while it is null, click events are not reported and lock toasts are
     * not shown.
     */
    private PopupConfig.Callback callback;

    PopupPresenter(PopupConfig.Options options) {
        final Activity activity = options.activity;
        // For a dead activity all helpers stay null. show, isShowing, close and the view toggles
        // check sessionHelper for that, but the other callbacks assume the helpers exist.
        if (ActivityStateHelper.isAlive(activity)) {
            viewHelper = new ActivityLayoutWatcher(activity);
            sessionHelper = PingIndicatorView.createBuilder(activity)
                    .setDrawAlpha(options.drawAlpha)
                    .setLocked(options.locked)
                    .setProgress(options.progress, options.progressValue)
                    .build();
            timerHelper = FloatingBall.newBuilder(activity).build();

            layoutHelper = new FloatingMessageView(activity);
        }
    }

    @Override
    public void showMessageWith(PopupConfig.FloatMessage message,
                                PopupConfig.FloatAction action) {
        // Messages are dropped while the window is hidden; otherwise the view is placed beside the
        // window's current position.
        if (!isShowing()) {
            return;
        }

        layoutHelper.show(message, action);
        updateLayout();
    }

    @Override
    public void dismiss() {
        close(false);
    }

    @Override
    public void show() {
        // Calling again while showing does nothing, so prepare does not rerun and callbacks are
        // not registered twice.
        if (sessionHelper == null || sessionHelper.isShowing()) {
            return;
        }

        sessionHelper.prepare();
        viewHelper.setCallback(this);
        sessionHelper.setCallback(this);
        sessionHelper.show();
    }

    @Override
    public void onBackPressed() {
        layoutHelper.reset();
    }

    @Override
    public void onLockChanged(boolean isLocked) {
        if (callback != null) {
            NoticeToast.show(ResourceUtil.getStringRes(isLocked ?
                    "m4399_ope_pop_lock_touch_prompt" : "m4399_ope_pop_unlock_prompt"));
        }
    }

    @Override
    public void onBackPressed2() {
        // When timerHelper reports it is in the close area, the popup closes with persist true;
        // otherwise only the ball is hidden.
        if (timerHelper.isInCloseArea()) {
            close(true);
        } else {
            timerHelper.hide();
        }
    }

    @Override
    public boolean isShowing() {
        return sessionHelper != null && sessionHelper.isShowing();
    }

    @Override
    public void showMessage(PopupConfig.FloatMessage message) {
        showMessageWith(message, null);
    }

    @Override
    public void showPopup(PopupConfig.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setStatus(int status) {
        if (!isShowing()) {
            return;
        }

        sessionHelper.setStatus(status);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        if (!isShowing()) {
            return;
        }

        sessionHelper.setCancelable(cancelable);
    }

    @Override
    public void onSizeChanged2(int width, int height) {
        // Hides the message view, shows the ball and recomputes its close area for the new size.
        // Click event 1 is reported only when a callback is set.
        layoutHelper.hide();
        timerHelper.show();
        timerHelper.updateCloseArea(width, height);
        if (callback != null) {
            ClickEventReporter.reportClickEvent(1);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The same size goes to all three views so their layouts agree.
        layoutHelper.onSizeChanged(width, height);
        sessionHelper.setScreenSize(width, height);
        timerHelper.onSizeChanged(width, height);
    }

    @Override
    public void updateLayout() {
        // Reads the window's current position and size and hands them to the message view;
        // showMessageWith calls this after each new message.
        final int x = sessionHelper.getX();
        final int y = sessionHelper.getY();
        final int size = sessionHelper.getSize();
        layoutHelper.placeAt(x, y, size);
    }

    Map<String, Integer> getPositionMap() {
        // A new map on each call, holding keys "x" and "y" taken from the window.
        final Map<String, Integer> cache = new HashMap<>(2);
        cache.put("x", sessionHelper.getX());
        cache.put("y", sessionHelper.getY());
        return cache;
    }

    void hideViews() {
        if (null != sessionHelper) {
            sessionHelper.setVisibility(View.GONE);
        }

        if (null != layoutHelper) {
            layoutHelper.setVisibility(View.GONE);
        }
    }

    void showViews() {
        if (null != sessionHelper) {
            sessionHelper.setVisibility(View.VISIBLE);
        }

        if (null != layoutHelper) {
            layoutHelper.setVisibility(View.VISIBLE);
        }
    }

    private void close(boolean persist) {
        if (sessionHelper == null) {
            return;
        }
        // Removed first so the window can no longer call back into this presenter during teardown.
        sessionHelper.setCallback((PingPopupWindow.Callback) null);

        if (callback != null) {
            ClickEventReporter.reportClickEvent(2);
        }

        // The lock is set to persist only while the window is still showing. After the detach,
        // show must run again to re-register the callbacks.
        if (sessionHelper.isShowing()) {
            sessionHelper.setLocked(persist);
        }
        timerHelper.hide();
        sessionHelper.hide();
        layoutHelper.hide();
        viewHelper.detach();
    }

    @Override
    public void onLogout() {
        // Disables the event center and unlocks the window; this assumes sessionHelper was
        // created.
        OperateContext.getInstance().getEventCenter().setEnabled(false);

        sessionHelper.setLocked(false);
    }

    @Override
    public void onActivityStopped2(Activity activity) {
        // Stopping the activity unlocks a visible window but does not hide it.
        if (sessionHelper.isShowing()) {
            sessionHelper.setLocked(false);
        }
    }

    @Override
    public void onActivityStarted2(Activity activity) {
        // Starting the activity shows the window again; show ignores this if it is already
        // visible.
        show();
    }

    @Override
    public void onActivityDestroyed2(Activity activity) {
        // Destroying the activity closes the popup without persisting the lock.
        dismiss();
    }

    @Override
    public void notifyCallback(boolean isWhite) {
        if (callback != null) {
            callback.onPopClick(isWhite);
        }
    }
}
