/*
 * Contract for a pluggable OAID provider, initialised with a context and with a listener that
 * receives the result.
 */
package com.plugin.interfaces;

import android.content.Context;

/**
 * OAID 插件接口
 */
public interface OaIdSystem {
    void init(Context context, PluginListener pluginListener);

    String getOaId();

    boolean isJLibraryInit();

    void initJLibrary(Context context);
}
