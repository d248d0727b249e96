/*
 * Turns an encrypted, comma-separated list into base domains. Decrypt fills the shared list and
 * returns the first entry with a slash. getAvailableBaseUrl then hands out the later entries one
 * by one until they run out, and reset restarts that sequence.
 */
package com.sp.sdk.logic;

import com.sp.sdk.utils.AESEncryptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口域名: plugin_config 的 SDK_URL 是用 dec_domain_key 加密的域名列表 (逗号分隔), 第一个为默认域名,
 * 请求失败时依次切换到后面的域名
 */
public class InitSdkUrl {

    /**
     * 16 characters, giving the 16-byte IV that CBC mode needs when AESEncryptor builds its
     * cipher.
     */
    private static final String IV = "1234567890123456";
    private static final InitSdkUrl INSTANCE = new InitSdkUrl();

    private final List<String> domains = new ArrayList<>();
    /**
     * Starts at 1 because index 0 is the default already returned by Decrypt.
     */
    private int next = 1;

    public interface CallBack {
        void availableBaseUrl(String baseUrl);

        void onFail(String reason);
    }

    public static InitSdkUrl getInstance() {
        return INSTANCE;
    }

    /**
     * 解出域名列表, 返回默认域名 (以 / 结尾)
     */
    public static String Decrypt(String encrypted, String key) {
        String plain = AESEncryptor.decrypt(key, encrypted, IV);
        // Cleared before the null check, so a failed decryption leaves no fallbacks and
        // getAvailableBaseUrl fails at once.
        INSTANCE.domains.clear();
        if (plain == null) {
            return null;
        }
        for (String domain : plain.split(",")) {
            String trimmed = domain.trim();
            // Surrounding whitespace and every trailing slash are removed; for example, ' b.host//
            // ' becomes b.host.
            while (trimmed.endsWith("/")) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }
            INSTANCE.domains.add(trimmed);
        }
        INSTANCE.reset();
        return INSTANCE.domains.get(0) + "/";
    }

    /**
     * 重新从第二个域名开始切换
     */
    public void reset() {
        next = 1;
    }

    /**
     * 给出下一个备用域名 (不以 / 结尾), 没有时 onFail
     */
    public void getAvailableBaseUrl(CallBack callBack) {
        if (next < domains.size()) {
            // Post-increment hands out the current index, then moves on. With three domains the
            // calls give the second, then the third, then onFail until reset.
            callBack.availableBaseUrl(domains.get(next++));
        } else {
            callBack.onFail("没有可用的域名");
        }
    }
}
