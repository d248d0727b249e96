/*
 * Singleton that uses ProxyFactory to create LoginService and AlipayDeviceApi proxies for one base
 * URL. login runs a StaticDataUploadTask on a new thread and polls the static uploadResult until
 * it is set or about 300 seconds pass. verifyToken records the token, sends a request and reads
 * the boolean success field from the reply.
 */
package cn.m4399.operate;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class StaticDataManager implements FallbackProvider {
    private ServiceFactory apiClient = null;
    private LoginService loginService = null;
    AlipayDeviceApi accountService = null;
    private static StaticDataManager instance;
    static StatusHolder uploadResult;

    private StaticDataManager(Context context, String url) {
        HttpResult httpResult = new HttpResult();
        httpResult.setUrl(url);
        apiClient = new ProxyFactory(context);
        loginService = apiClient.create(LoginService.class, httpResult);
        accountService = apiClient.create(AlipayDeviceApi.class, httpResult);
    }

    /**
     * The context and url matter only on the first call; later calls return the existing instance
     * unchanged.
     */
    public synchronized static StaticDataManager getInstance(Context context, String url) {
        if (null == instance) {
            instance = new StaticDataManager(context, url);
        }
        return instance;
    }

    /**
     * 在子线程中上传数据，并等待结果（最长约 300 秒）
     *
     * @param config 上传数据的参数
     * @return 上传结果，超时则为 null
     * @throws InterruptedException 等待被中断
     */
    @Override
    public final StatusHolder login(UploadConfig config) throws InterruptedException {
        if (accountService != null) {
            // Cleared before the thread starts, so only a result written after this point ends the
            // wait.
            uploadResult = null;
            StaticDataUploadTask loginTask = new StaticDataUploadTask(this, config);
            Thread loginTaskThread = new Thread(loginTask);
            loginTaskThread.start();
            // A 300000 ms budget spent in 50 ms steps is about 6001 sleeps, roughly 300 seconds,
            // before returning whatever uploadResult holds, possibly null.
            int maxCount = 100 * 3000;
            while (uploadResult == null && maxCount >= 0) {
                Thread.sleep(50);
                maxCount -= 50;
            }
        }
        // Also null, without waiting, when accountService is null.
        return uploadResult;
    }

    @Override
    public final boolean verifyToken(String encryptedToken) throws JSONException {
        if (ErrorLogger.isBlank(encryptedToken)) {
            return false;
        }
        String json = null;
        if (loginService != null) {
            try {
                // The token goes to ErrorLogger.record, not to request. Any throwable from either
                // call leaves json null, so the method returns false.
                ErrorLogger.record(encryptedToken);
                json = loginService.request();
            } catch (Throwable e) {
            }
            if (!ErrorLogger.isBlank(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // A body without a success field throws JSONException to the caller.
                return (Boolean) jsonObject.get("success");
            }
        }
        return false;
    }
}
