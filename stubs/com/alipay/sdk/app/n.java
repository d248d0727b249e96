/*
 * Stand-in for the Alipay SDK's result codes (a billing SDK that can't be had here; its classes
 * carry the obfuscated names the game code uses): a = the code, b = the memo.
 */
package com.alipay.sdk.app;

public enum n {
    SUCCEEDED(9000, "支付成功"),
    CANCELED(6001, "用户中途取消"),
    FAILED(4000, "订单支付失败"),
    NETWORK_ERROR(6002, "网络连接出错");

    public final int a;
    public final String b;

    n(int code, String memo) {
        a = code;
        b = memo;
    }

    /** The result with this code; FAILED for an unknown one. */
    public static n a(int code) {
        for (n result : values()) {
            if (result.a == code) {
                return result;
            }
        }
        return FAILED;
    }
}
