/*
 * Callback that receives the outcome of OAID initialisation as a string.
 */
package com.plugin.interfaces;

/**
 * 插件初始化回调
 */
public interface PluginListener {
    void onOaIdInitResult(String result);
}
