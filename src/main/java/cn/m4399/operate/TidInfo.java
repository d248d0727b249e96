/*
 * Holds the device tid and key in one process-wide instance; both fields start null.
 */
package cn.m4399.operate;

/**
 * 当前设备的 tid 与其密钥
 */
final class TidInfo {
    private static final TidInfo INSTANCE = new TidInfo();
    String tid;
    String key;

    static TidInfo getInstance() {
        return INSTANCE;
    }
}
