/*
 * Observes the login holder and forwards each account change to the report center while forwarding
 * is enabled. Every login turns forwarding back on and registers the pop window controller with
 * the report center again. It also holds a mutable position map, starting at (0, 0), that other
 * code reads and updates in place.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Passes login changes on to the report center while enabled (each login to the floating window's
 * controller too), and keeps where the floating ball is, so dialogs can tell a touch near it.
 */
public class EventCenter implements Observer {
    private boolean enabled = true;
    private final Map<String, Object> location = new HashMap<>();
    private Observer popWindow;

    public EventCenter(LoginResultHolder loginHolder) {
        loginHolder.addObserver(this);
        // Both coordinates start at Integer 0, so readers find values before the ball has ever
        // moved.
        location.put("x", 0);
        location.put("y", 0);
    }

    @Override
    public void update(Observable observable, Object account) {
        // Only a logged-in account turns forwarding back on. A logout account passes through the
        // enabled check unchanged, so while forwarding is disabled, logouts are not posted.
        if (account instanceof UserAccount && ((UserAccount) account).isLoggedIn()) {
            enabled = true;
            // a pop window released at logout stopped observing; each login reaches it again
            if (popWindow != null) {
                OperateContext.getInstance().getReportCenter().addObserver(popWindow);
            }
        }
        if (enabled) {
            OperateContext.getInstance().getReportCenter().post(account);
        }
    }

    void setPopWindow(Observer popWindow) {
        this.popWindow = popWindow;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The floating ball's position: Integer values under "x" and "y".
     */
    public Map<String, Object> getLocation() {
        return location;
    }

    public void onNearbyTouch() {
    }

    public void onScreenshotStart() {
    }

    public void onScreenshotEnd() {
    }
}
