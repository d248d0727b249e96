/*
 * Loads and initialises the class through the context's class loader, then needs a public
 * no-argument constructor to create it.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 按类名加载日志校验的提供者; 类不存在或不是 LogValidator 时返回 null
 */
final class PayProviderLoader {

    static LogValidator load(Context context, String providerName) {
        try {
            Object provider = Class.forName(providerName, true, context.getClassLoader()).newInstance();
            return provider instanceof LogValidator ? (LogValidator) provider : null;
        } catch (Exception e) {
            Logger.error("Load provider %s failed: %s", providerName, e.getMessage());
            return null;
        }
    }
}
