/*
 * Parses an SDK server reply whose "config" field holds Base64 text encrypted with DES in CBC
 * mode, and keeps two key/secret pairs and two API addresses taken from the decrypted JSON.
 * isSuccess decides whether a reply is usable: it needs HTTP 200, a "code" of 100 and a non-null
 * "result". parse decrypts and reads the fields. isComplete then reports whether all six strings
 * ended up non-empty. A decryption failure yields "{}", so parse finds nothing and leaves the
 * fields as they were.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.net.HttpURLConnection;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResultParser;

/**
 * Client config returned by the SDK server, holding the decrypted app keys
 * and API addresses.
 */
public class LoginAccount implements ResultParser, Serializable {
    private static final long serialVersionUID = 5248967882356067238L;
    /**
     * Padding and mode must match the server's encryption, or doFinal throws and decrypt falls
     * back to "{}".
     */
    private static final String
            CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding", DES_KEY = "",
            CHARSET = "utf-8";
    private static final byte[] IV_BYTES = {};
    private static final int DECRYPT_MODE = Cipher.DECRYPT_MODE;
    private String keyTelecom, secretTelecom, apiTelecom;
    private String defaultKey, defaultSecret, defaultApi;

    private String decrypt(String intndedStr) {
        try {
            // The regex matches one literal backslash, so every backslash is removed before Base64
            // decoding.
            String encrypt = intndedStr.replaceAll("\\\\", "");
            DESKeySpec dKey = new DESKeySpec(DES_KEY.getBytes(CHARSET));
            SecretKey key = SecretKeyFactory
                    .getInstance("DES")
                    .generateSecret(dKey);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
            cipher.init(DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(
                    encrypt.getBytes(CHARSET), Base64.NO_WRAP)), CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty JSON object lets parse run without throwing; no field is assigned in that
            // case.
            return "{}";
        }
    }

    public String getDefaultApi() {
        return defaultApi;
    }

    public String getTelecomKey() {
        return keyTelecom;
    }

    public String getDefaultKey() {
        return defaultKey;
    }

    public String getTelecomSecret() {
        return secretTelecom;
    }

    public String getDefaultSecret() {
        return defaultSecret;
    }

    /**
     * False if any of the six fields is null or empty, including after a parse that found a
     * sub-object without the expected keys.
     */
    boolean isComplete() {
        return !TextUtils.isEmpty(keyTelecom) &&
                !TextUtils.isEmpty(secretTelecom) &&
                !TextUtils.isEmpty(apiTelecom) &&
                !TextUtils.isEmpty(defaultKey) &&
                !TextUtils.isEmpty(defaultSecret) &&
                !TextUtils.isEmpty(defaultApi);
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject resolver) {
        // All three conditions are required; for example, a 200 reply with code 100 but a JSON
        // null "result" counts as failure.
        return statusCode == HttpURLConnection.HTTP_OK &&
                resolver.optInt("code") == 100 &&
                !resolver.isNull("result");
    }

    @Override
    public void parse(JSONObject resolver) {
        try {
            String real = decrypt(resolver.optString("config"));
            JSONObject obj = new JSONObject(real);
            // App
            JSONObject app = obj.optJSONObject("app");
            if (null != app) {
                // Telecom
                JSONObject tianyi = app.optJSONObject("tianyi");
                if (null != tianyi) {
                    // optString returns an empty string for a missing key, which isComplete then
                    // rejects.
                    keyTelecom = tianyi.optString("appId");
                    secretTelecom = tianyi.optString("secret");
                }
                // Default
                JSONObject tempApp = app.optJSONObject("");
                if (null != tempApp) {
                    defaultKey = tempApp.optString("appId");
                    defaultSecret = tempApp.optString("secret");
                }
            }
            // API
            JSONObject api = obj.optJSONObject("api");
            if (null != api) {
                apiTelecom = api.optString("tianyi");
                defaultApi = api.optString("");
            }
        } catch (JSONException e) {
            // Thrown only if the decrypted text is not valid JSON; nothing is assigned before the
            // throw.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ClientConfig{" +
                "keyTelecom='" + keyTelecom + '\'' +
                ", secretTelecom='" + secretTelecom + '\'' +
                ", apiTelecom='" + apiTelecom +
                defaultKey +
                defaultSecret +
                defaultApi + '\'' +
                '}';
    }

    public String getTelecomApi() {
        return apiTelecom;
    }
}
