/*
 * Sends heartbeats reporting elapsed play time and turns each response into actions on the
 * callback. onResult first keeps the server's token and interval, then acts on the result code.
 * Depending on the code, it shows dialogs, pages or bubbles through dispatchResponse, starts or
 * stops the countdown, or ends the watch. It holds the uid and token shared across requests.
 * dialogShown, which AntiWatcher reads, freezes counting while a popup is up. A bubble that
 * arrives with a popup waits in pendingPopup until resetState.
 */
package cn.m4399.operate.identity.anti;

import android.text.TextUtils;

import cn.m4399.operate.Notice;
import cn.m4399.operate.AntiDialog;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.HeartbeatResponse;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Request heart beat or start countdown according to server response.
 */

public class HeartbeatRequester implements ResultCallback<HeartbeatResponse> {

    /**
     * Seconds between heartbeats. AntiWatcher reads it, and a response with a different positive
     * interval replaces it.
     */
    int intervalSeconds = 300;
    boolean dialogShown;
    private Notice pendingPopup;
    private static final String HEARTBEAT_URL = "https://apps.game-portal.example/online/heartbeat";
    private String token = "";
    /**
     * -1 while no user is held.
     */
    private long uid = -1;
    /**
     * Set once a 202 response has been handled, so later 202 responses repeat nothing until
     * clearState or reset.
     */
    private boolean reportedOnce;
    private final AntiCallback callback;

    HeartbeatRequester(AntiCallback callback) {
        this.callback = callback;
    }

    /**
     * Reached through onHeartbeatEnd. It unfreezes counting, shows the bubble held back with the
     * popup, then calls cancelNotice.
     */
    void resetState() {
        dialogShown = false;
        if (pendingPopup != null) {
            callback.onBubbleShow(pendingPopup);
        }
        pendingPopup = null;
        callback.cancelNotice();
    }

    /**
     * Reports the watcher's elapsed seconds as duration, which is -1 after a timeout. Nothing is
     * sent while the center has no config.
     */
    void sendHeartbeat() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) return;

        RequestBuilder.post().setUrl(HEARTBEAT_URL)
                .addParam("token", this.token)
                .addParam("gid", config.getGameKey())
                .addParam("uid", this.getUid())
                .addParam("duration", "" + callback.getElapsed())
                .addParam("version", "2")
                .addParam("sdk_version", OperateContext.getVersionName())
                .addParam("ptid", "2")
                .addParam("rich_text_tip", "1")
                .executeAsync(HeartbeatResponse.class, this);
    }

    /**
     * Keeps token and uid, so the next heartbeat continues the same session; reset clears those as
     * well.
     */
    void clearState() {
        dialogShown = false;
        pendingPopup = null;
        reportedOnce = false;
    }

    void reset() {
        token = "";
        uid = -1;
        dialogShown = false;
        pendingPopup = null;
        reportedOnce = false;
    }

    String getUid() {
        return String.valueOf(uid);
    }

    boolean updateUid() {
        String newUID = OperateContext.getInstance().getLoginResult().uid;
        Logger.error("olduid=%s,newUID=%s", uid, newUID);
        if (TextUtils.isEmpty(newUID)) {
            return false;
        }

        // A non-numeric uid makes Long.parseLong throw NumberFormatException.
        long olduid_ = Long.parseLong(newUID);

        // The token belongs to the old uid, so a change clears it and returns true. The same uid
        // returns false and changes nothing.
        if (uid != olduid_) {
            uid = olduid_;
            token = "";
            return true;
        }

        return false;
    }

    @Override
    public void onResult(ApiResult<HeartbeatResponse> result) {
        HeartbeatResponse response = result.getData();
        if (response != null && !TextUtils.isEmpty(response.token)) {

            int preCount = AntiPrefs.readCount(this.getUid());
            // An empty token means this is the first token since start, since a uid change, or
            // since a 402.
            boolean firstToken = TextUtils.isEmpty(token);
            token = response.token;

            // Seconds stored from earlier sessions are reported once, on the first token, added to
            // the current elapsed. That extra request zeroes the stored count when it returns.
            if (firstToken && preCount > 0) {
                sendHeartbeatFor(callback.getElapsed() + preCount);
            }
        }

        if (response != null && response.interval > 0) {
            if (response.interval != intervalSeconds) {
                Logger.error("interval update =%s", intervalSeconds);
                intervalSeconds = response.interval;
            }
        }

        // 200 only calls cancelNotice, 201 dispatches popups, and 202 handles a timeout or the
        // countdown. 203 dispatches and stops the countdown, 402 drops the token, and 100 ends the
        // watch.
        switch (result.getCode()) {
            case 200:
                callback.cancelNotice();
                break;
            case 201:
                if (response == null) {
                    callback.cancelNotice();
                    // Returning here, as with a null 203 response, skips the zeroing of the stored
                    // count at the end.
                    return;
                }

                dispatchResponse(response);
                break;
            case 202: {
                if (response == null) {
                    callback.cancelNotice();
                    break;
                }

                // A timeout dialog is shown, then ends the watch (onDialogShow shows nothing once
                // the watch has timed out), and is flagged before returning.
                if (response.dialog != null && response.dialog.timeout) {
                    callback.onDialogShow(response.dialog);
                    callback.onTimeout();
                    dialogShown = true;
                    break;
                }

                // Avoid to repeat showing count-down notice/bubble and starting count-down task
                if (!reportedOnce) {
                    AntiDialog pairVo = response.countdownDialog;
                    if (pairVo != null && response.countdownBubbles != null) {
                        callback.startCountdown(pairVo, response.countdownBubbles, response.remain);
                    }

                    dispatchResponse(response);

                    reportedOnce = true;
                }
            }
            break;
            case 203:
                if (response == null) {
                    return;
                }

                dispatchResponse(response);
                callback.stopCountdown();
                break;
            case 402:
                // With the token gone, the next response carrying a token counts as the first, so
                // any stored count is sent again.
                token = "";
                break;
            case 100: {
                callback.onTimeout();
                callback.cancelNotice();
                break;
            }
            default:
                break;
        }

        // Every path that reaches here zeroes the stored count for this uid.
        AntiPrefs.putCount(this.getUid(), 0);
    }

    private void dispatchResponse(HeartbeatResponse response) {
        // With a popup, a bubble and no token, a dialog is chosen over a page and only one of them
        // shows. The bubble is held for resetState.
        if ((response.dialog != null || response.page != null) && response.bubble != null && this.token.isEmpty()) {
            dialogShown = true;
            pendingPopup = response.bubble;
            if (response.dialog != null) {
                callback.onDialogShow(response.dialog);
            } else {
                callback.onPageShow(response.page, response.pageParams);
            }
        } else {

            // Otherwise a dialog and a page may both show, and dialogShown may already be true
            // from an earlier response.
            if (response.dialog != null) {
                dialogShown = true;
                callback.onDialogShow(response.dialog);
            }

            if (response.page != null) {
                dialogShown = true;
                callback.onPageShow(response.page, response.pageParams);
            }

            // While a popup is up the bubble waits. With none up, the bubble shows now and
            // cancelNotice runs.
            if (dialogShown) {
                pendingPopup = response.bubble;
            } else {
                if (response.bubble != null) {
                    callback.onBubbleShow(response.bubble);
                }
                callback.cancelNotice();
            }
        }
    }

    /**
     * Sends the same request as sendHeartbeat, but with the given duration and no rich_text_tip.
     * Its response is used only to zero the stored count.
     */
    private void sendHeartbeatFor(int duration_) {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) return;

        RequestBuilder.post().setUrl(HEARTBEAT_URL)
                .addParam("token", this.token)
                .addParam("gid", config.getGameKey())
                .addParam("uid", this.getUid())
                .addParam("duration", "" + duration_)
                .addParam("version", "2")
                .addParam("sdk_version", OperateContext.getVersionName())
                .addParam("ptid", "2")
                .executeAsync(HeartbeatResponse.class, new ResultCallback<HeartbeatResponse>() {
                    @Override
                    public void onResult(ApiResult<HeartbeatResponse> result) {
                        AntiPrefs.putCount(HeartbeatRequester.this.getUid(), 0);
                    }
                });
    }
}
