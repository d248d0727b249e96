/*
 * Builds the request body for one API call. The constructors seed a JSON object with game id,
 * channel and version from assets and app info, and with device id and saved session id unless
 * withSession is false. Callers chain put for business fields, then call getHttpParams, which adds
 * method and time and returns plain or encrypted JSON.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 接口参数: 每次调用以表单字段 data 提交 {"method":方法名, 公共参数..., 业务参数...};
 * flag 为 1 时 data 为 ["iv","AES 密文"], 密钥为 ENCRYPT_KEY
 */
public class ParamsGenerate {

    /**
     * 由 pupu_client_id 设置
     */
    public static String ENCRYPT_KEY = "";

    private final JSONObject params = new JSONObject();

    public ParamsGenerate(Context context) {
        this(context, true);
    }

    /**
     * @param withSession 是否带上设备号与登录会话 (支付页自带用户与设备信息, 不带)
     */
    public ParamsGenerate(Context context, boolean withSession) {
        Map<String, String> gameConfig = SDKManagerUtils.getAssetPropConfig(context, "game_config.properties");
        // A missing game_config.properties leaves game_id and channel out instead of failing.
        if (gameConfig != null) {
            put("game_id", gameConfig.get("game_id"));
            put("channel", gameConfig.get("sp_channel"));
        }
        put("version", SDKManagerUtils.getVersionName(context));
        if (withSession) {
            put("device_imei", XDeviceManager.getInstance().getImei(context));
            put("session_id", XPreferenceUtil.getPreference(context, "sessionId", ""));
        }
    }

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    public ParamsGenerate put(String key, Object value) {
        try {
            // JSONObject.put throws for values such as non-finite numbers or a null key. Such
            // errors are printed and the key is skipped, so chaining continues.
            params.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * @param flag 1 加密, 0 明文
     */
    public String getHttpParams(String method, int flag) {
        put("method", method);
        // Time is sent in whole seconds; for example, 12345678 ms becomes 12345.
        put("time", System.currentTimeMillis() / 1000);
        String text = params.toString();
        if (flag != 1) {
            return text;
        }
        // Yields a 16-digit decimal string, because adding up to 8999999999999999 to
        // 1000000000000000 keeps it between 1000000000000000 and 9999999999999999.
        String iv = String.valueOf(1000000000000000L + (long) (new SecureRandom().nextDouble() * 8999999999999999L));
        return new JSONArray().put(iv).put(AESEncryptor.encrypt(ENCRYPT_KEY, iv, text)).toString();
    }

    /**
     * 接口地址
     */
    public String getPrefixURL(String baseUrl) {
        return baseUrl + "sdk/api";
    }
}
