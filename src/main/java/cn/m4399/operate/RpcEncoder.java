/*
 * Base for request encoders: attachments are given through set, and subclasses produce the body in
 * toBytes.
 */
package cn.m4399.operate;

import java.util.Map;

/**
 * 把一次远程调用编码成请求体
 */
abstract class RpcEncoder {
    /**
     * Stays null until set is called, so subclasses have to handle null.
     */
    protected Map<String, Object> attachments;

    void set(Map<String, Object> attachments) {
        this.attachments = attachments;
    }

    abstract byte[] toBytes();
}
