/*
 * Three callbacks; onResult carries a code and a message from the page.
 */
package cn.m4399.operate;

/**
 * 支付网页的进展
 */
public interface PayCallback2 {

    /**
     * 网页到了展示支付结果的地址
     */
    void onDisplayUrl(String url);

    void onResult(int code, String message);

    /**
     * 用户离开支付网页
     */
    void onLeave();
}
