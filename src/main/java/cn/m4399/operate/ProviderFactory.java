/*
 * Looks up provider objects by name for a context, and returns null instead of loading when the
 * context is null.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * Provider 获取工具
 */
public final class ProviderFactory {

  /**
   * 获取验证的 provider
   *
   * @param context 为空时返回 null
   * @return provider
   */
  public static LogValidator obtainProvider(Context context, String providerName) {
    if (context == null) return null;

    return PayProviderLoader.load(context, providerName);
  }

  private static String defaultValue() {
    return null;
  }

  private static FallbackProvider obtainFallbackProvider(Context context, String providerName) {
    if (context == null) return null;

    // The fallback provider is the StaticDataManager instance for this name, with the same
    // null-context rule.
    return StaticDataManager.getInstance(context, providerName);
  }
}
