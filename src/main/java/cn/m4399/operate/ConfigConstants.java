/*
 * Shared constants: a five-minute timeout in milliseconds and the flag string "1".
 */
package cn.m4399.operate;

public final class ConfigConstants {
    /**
     * 5 minutes, in milliseconds.
     */
    public static final int TIMEOUT_MS = 5 * 60 * 1000;

    public static final String ENABLED_FLAG = "1";
}
