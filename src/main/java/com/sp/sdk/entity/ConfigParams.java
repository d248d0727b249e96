/*
 * Wraps a string map of configuration entries and returns raw strings or leniently parsed
 * integers.
 */
package com.sp.sdk.entity;

import java.util.Map;

/**
 * plugin_config 的配置项
 */
public class ConfigParams {

    private final Map<String, String> params;

    public ConfigParams(Map<String, String> params) {
        this.params = params;
    }

    public String getString(String key) {
        return params.get(key);
    }

    /**
     * 没有配置或不是数字时返回 0
     */
    public int getInt(String key) {
        try {
            // trim accepts padded digits, so " 12 " gives 12; a missing key throws here and falls
            // through to 0.
            return Integer.parseInt(params.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
