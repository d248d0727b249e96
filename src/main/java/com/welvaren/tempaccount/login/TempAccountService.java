/*
 * Runs the temporary-account flow against ApiHost.baseUrl. fetchKey asks for a temp key, tempLogin
 * checks whether the device has an account, and transformKey exchanges a gamekey for a client id
 * and key. Each sends a GET through HttpRequest2 with a CancellableRequest subclass that parses
 * the reply, reads context, errorMessage or describeError from this object and calls the listener.
 * Shared state is the requestActive flag plus one pending timeout on a main-looper handler.
 * resetState clears all of it and cancels outstanding requests, and release resets and then marks
 * a request active.
 */
package com.welvaren.tempaccount.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;

import com.welvaren.tempaccount.login.callback.CancellableRequest;
import com.welvaren.tempaccount.login.callback.KeyFetchCallback;
import com.welvaren.tempaccount.login.callback.KeyTransformCallback;
import com.welvaren.tempaccount.login.callback.TempLoginCallback;
import com.welvaren.tempaccount.login.callback.TimeoutCallback;
import com.welvaren.tempaccount.util.DeviceInfo;
import com.welvaren.tempaccount.util.LocalKeyStore;
import com.welvaren.tempaccount.util.SignUtil;
import com.welvaren.xutils.HttpRequest2;
import com.welvaren.xutils.http.RequestParams2;
import com.welvaren.xutils.http.client.HttpMethod;

import java.util.concurrent.atomic.AtomicBoolean;

public class TempAccountService implements TempAccountApi {
    
    //保存本地信息
    private DeviceInfo gameConfig;
    /**
     * Local key storage behind getAppKey, getDeviceId and getConfig.
     */
    private LocalKeyStore configStore;
    Context context;
    /**
     * Set to true only by release() and back to false by resetState(); read through
     * isRequestActive.
     */
    private final AtomicBoolean requestActive;
	
    public TempAccountService(Context context) {
        this.context = context;
        configStore = new LocalKeyStore(context);
        gameConfig = DeviceInfo.getInstance(context);
        requestActive = new AtomicBoolean(false);
    }
    
    /**
     * Writes one string into the private user_infos preferences; commit writes synchronously, so
     * the value is stored when this returns.
     */
    private void saveUserInfo(Context ctx, String key, String value) {
        SharedPreferences preferences = ctx.getSharedPreferences("user_infos",
                0);
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

	/**
	 * Maps error_code values from the temp-login reply to text; any unlisted code such as 200
	 * gives "未知错误200".
	 */
	String errorMessage(int what) {
		String msg = "";
		switch (what) {
		case 102:
			msg = "缺少游戏ID或设备ID";
			break;
		case 103:
			msg = "sign签名验证失败";
			break;
		case 104:
			msg = "设备ID已经绑定";
			break;
		case 105:
			msg = "数据库出错，保存帐号失败";
			break;
		case 106:
			msg = "sydid设备没有对应帐号";
			break;
		default:
			msg = "未知错误" + what;
			break;
		}
		return msg;
	}
    
    /**
     * At most one timeout is held at a time; startTimeout replaces it and cancelPendingTask clears
     * it.
     */
    private TimeoutTask pendingTask;
    private Handler handler;
    
    @Override
    public void startTimeout(long delayMillis, TimeoutCallback timeoutCallback) {
        // Created lazily on the main looper, so onTimeout always runs on the UI thread whichever
        // thread starts the timer.
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The previous task is both flagged as cancelled and removed from the queue, so an older
        // timer cannot fire after a newer one has been set.
        if (null != pendingTask) {
            pendingTask.cancel();
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        pendingTask = new TimeoutTask(this,timeoutCallback);
        handler.postDelayed(pendingTask, delayMillis);
    }

    //第一步,获取临时秘钥
    @Override
    public void fetchKey(final KeyFetchCallback listener) {
        String url = ApiHost.baseUrl + "service/verify/temp_key";
        RequestParams2 params = new RequestParams2();
        params.put("client_id", DeviceInfo.clientId);
        params.put("did", gameConfig.did);
        // The client key is not sent as a parameter of its own; it is only folded into the sign
        // together with the device id.
        params.put("sign", SignUtil.sign(gameConfig.did + DeviceInfo.clientKey));
        HttpRequest2 http = new HttpRequest2();
        http.setCacheExpiry(0l);
        GetKeyCallback callback = new GetKeyCallback(this,listener);
        http.send(HttpMethod.GET, url, params, callback);
    }

    /**
     * Turns transform-key error codes into text for TransformKeyCallback; for example 1100 asks
     * for a retry, and an unlisted code such as 1200 gives "未知错误1200".
     */
    final String describeError(int result) {
        String error = "";
        switch (result) {
        case 1003:
            error = "gamekey为空";
            break;
        case 1004:
            error = "没有找到游戏对应关系";
            break;
        case 1100:
            error = "请求异常,需要重新请求";
            break;
        default:
            error = "未知错误" + result;
        }
        return error;
    }
    
    /**
     * 第二步,开始临时登录,判断是否有suid
     * @param did
     * @param listener
     */
    @Override
    public void tempLogin(String did, TempLoginCallback listener) {
        String url = ApiHost.baseUrl + "oauth2/temp_login";
        RequestParams2 params = new RequestParams2();
        params.put("sydid", did);
        // The sign is built from this device's did and the client key, not from the did argument;
        // it is trimmed and lowercased before it is sent.
        StringBuffer signSrc = new StringBuffer();
        signSrc.append(gameConfig.did);
        signSrc.append(DeviceInfo.clientKey);
 
        String sign = SignUtil.sign(signSrc.toString().trim()).toLowerCase();
        params.put("sign", sign);

        // Seconds since the epoch; for example 1700000000123 ms becomes "1700000000".
        long time = System.currentTimeMillis() / 1000;
        String tsString = "" + time;
        params.put("_ts", tsString);

        gameConfig.appendRequestParams(params);

        HttpRequest2 http = new HttpRequest2();
        http.setCacheExpiry(1l);
        http.setTimeout(30 * 1000);
        StartTempLoginCallback callback = new StartTempLoginCallback(this,listener);
        http.send(HttpMethod.GET, url, params, callback);
    }
    
    @Override
    public void transformKey(String gamekey, KeyTransformCallback listener) {
        String url = ApiHost.baseUrl + "service/info/get_shouyou_game";
        RequestParams2 params = new RequestParams2();
        params.put("gamekey", gamekey);
        HttpRequest2 http = new HttpRequest2();
        http.setCacheExpiry(0l);
        TransformKeyCallback callback = new TransformKeyCallback(this,listener);
        http.send(HttpMethod.GET, url, params, callback);
    }
    
    @Override
    public String getAppKey() {
        return configStore.findKey();
    }
    
    @Override
    public String getDeviceId() {
        return configStore.readLocalKey();
    }
    
    @Override
    public String getKeyName() {
        return DeviceInfo.gameKey;
    }
    
    @Override
    public void release() {
    	// reset() clears requestActive, so it must run before the flag is set to true. Reversing
    	// the order would leave no request active.
    	reset();
        requestActive.set(true);
    }

	@Override
    public boolean isSupported() {
        return DeviceInfo.isGameKeySet();
    }
    
    @Override
    public String getConfig(String configKey) {
        return configStore.loadKey(configKey);
    }
    
    @Override
    public void reset() {
    	resetState();
    }
    
    @Override
    public void clearTempAccount() {
    	// Both keys are overwritten with empty strings rather than removed, so readers get ""
    	// instead of a missing value.
    	saveUserInfo(context, "temp", "");
        saveUserInfo(context, "normal", "");
    }
    
    @Override
    public boolean isRequestActive() {
        return requestActive.get();
    }
    
    /**
     * Clears the active flag, then the pending timeout, then calls the static
     * CancellableRequest.cancelAll; the response callbacks check isCancelled before reporting.
     */
    public void resetState() {
        requestActive.set(false);
        cancelPendingTask();
        CancellableRequest.cancelAll();
    }
    
    public void cancelPendingTask() {
        // Does nothing when no timeout is pending; the handler check covers the case where
        // startTimeout never ran.
        if (null != pendingTask) {
            if (null != handler) {
                handler.removeCallbacks(pendingTask);
            }
            pendingTask.cancel();
            pendingTask = null;
        }
    }
    
}
