/*
 * Drives a temp-account login as a chain of asynchronous steps. getTempUid starts a timeout and a
 * key transform, and the transform result reaches applyClientKeys. That method returns a stored
 * bound key, logs in with a locally stored device id, or fetches a key from the network first.
 * Each step reports through small handler objects that call back into this manager, which posts
 * users, failures and cancels to one Handler. The store's request-active flag decides whether a
 * failure or cancel still reaches the caller's callback.
 */
package com.welvaren.tempaccount.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welvaren.tempaccount.OnGetTempUserCallBack;
import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.login.callback.KeyFetchCallback;
import com.welvaren.tempaccount.login.callback.KeyTransformCallback;
import com.welvaren.tempaccount.login.callback.TempLoginCallback;
import com.welvaren.tempaccount.login.callback.TimeoutCallback;
import com.welvaren.tempaccount.util.DeviceInfo;
import com.welvaren.tempaccount.util.ErrorCodeMapper;
import com.welvaren.tempaccount.util.TempLogger;

public class TempLoginManager implements TempLoginService {

    OnGetTempUserCallBack callback;
    final TempAccountApi accountStore;
    private final KeyFetchCallback keyFetchListener = new KeyFetchHandler(this);
    final TempLoginCallback tempLoginListener = new TempLoginHandler(this);
    private final KeyTransformCallback keyTransformListener = new KeyTransformHandler(this);
    private TimeoutCallback timeoutCallback = new TimeoutHandler(this);
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the manager.
     * Posted results and cancels run there.
     */
    private final Handler handler = new Handler();
    /**
     * Time of the last accepted getTempUid call. Any call within one second of it is dropped.
     */
    private long lastRequestTime;
    private String localDeviceId;

    public TempLoginManager(Context context) {
        this.accountStore = new TempAccountService(context);
        this.lastRequestTime = 0L;
    }

    void postFailure(final int code, final String msg) {
        handler.post(new FailureRunnable(this, code, msg));
    }

    final void postUser(final TempUser user) {
        handler.post(new UserResultRunnable(this, user));
    }

    final void onFailure(int error, String msg) {
        // The code is mapped before the active check. For example, -20 from a failed key decode
        // becomes -3 for the caller.
        int code = ErrorCodeMapper.mapErrorCode(error);
        // Runs only while a request is active; otherwise the failure is dropped and the
        // callback is not invoked.
        if (!accountStore.isRequestActive()) {
            return;
        }
        TempLogger.logInfo("callBackFailed : code = " + error + ", msg = " + msg + ", resultCode = " + code);
        accountStore.reset();
        if (this.callback != null) {
            TempLogger.logInfo("event => callBack onFailed");
            this.callback.onFailed(code, msg);
        }
    }

    private void postCancel() {
        this.handler.post(new CancelRunnable(this));
    }

    @Override
    public void cancel() {
        postCancel();
    }

    @Override
    public void getTempUid(long time, OnGetTempUserCallBack callback) {
        TempLogger.logInfo("event => getTempUid, timeout = " + time);
        // The callback is replaced even when the call is then rejected as too busy, so a pending
        // request reports to the newer callback.
        this.callback = callback;
        long now = System.currentTimeMillis();
        // Example: a call 400 ms after the last accepted one returns without any callback. A call
        // at 1000 ms or later proceeds and becomes the new reference time.
        if (now - this.lastRequestTime < 1000) {
            TempLogger.logInfo("it is too busy " + (now - this.lastRequestTime));
            return;
        }
        this.lastRequestTime = now;
        // Clears any earlier temp account and releases the store before each new attempt.
        this.accountStore.clearTempAccount();
        this.accountStore.release();
        if (!this.accountStore.isSupported()) {
            TempLogger.logInfo("没有进行有效初始化，请调用TempUserManager.init()方法传入gameKey");
            // Error -1 passes through ErrorCodeMapper unchanged. No timeout has been started at
            // this point.
            postFailure(-1, "should call init first");
            return;
        }
        // The timeout starts before the key transform, so it spans the whole chain of steps.
        this.accountStore.startTimeout(time, this.timeoutCallback);
        String text = this.accountStore.getKeyName();
        this.accountStore.transformKey(text, this.keyTransformListener);
    }

    protected void applyClientKeys(String clientId, String clientKey) {
        TempLogger.logDebug("gameKey = " + DeviceInfo.gameKey + ", clientId = " + clientId);
        DeviceInfo.clientId = clientId;
        DeviceInfo.clientKey = clientKey;
        // A locally stored bound key wins. It is returned as a user whose first two fields are
        // empty, with no network step.
        String bindTemp = this.accountStore.getAppKey();
        if (!TextUtils.isEmpty(bindTemp)) {
            TempLogger.logInfo("find bindTemp from local");
            postUser(new TempUser("", "", bindTemp));
            return;
        }
        String localKey = this.accountStore.getDeviceId();
        TempLogger.logDebug("localKey = " + localKey);
        if (!TextUtils.isEmpty(localKey)) {
            // The stored device id is decoded with getConfig. Null ends with a null user, and a
            // real value logs in with it. Empty text or "null" falls through to fetching a key
            // from the network.
            this.localDeviceId = this.accountStore.getConfig(localKey);
            TempLogger.logDebug("localDid = " + this.localDeviceId);
            String did = this.localDeviceId;
            if (did == null) {
                postUser(null);
                return;
            }
            if (did.length() != 0 && !this.localDeviceId.equalsIgnoreCase("null")) {
                this.accountStore.tempLogin(this.localDeviceId, this.tempLoginListener);
                return;
            }
        }
        this.accountStore.fetchKey(this.keyFetchListener);
    }

    @Override
    public void release() {
        TempLogger.logInfo("event => release is call");
        // Drops every runnable still queued, so a result or cancel not yet delivered never reaches
        // the callback.
        this.handler.removeCallbacksAndMessages(null);
        this.accountStore.reset();
    }
}
