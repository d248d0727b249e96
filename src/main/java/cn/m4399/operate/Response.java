/*
 * Holds the raw bytes of a network response for subclasses to read.
 */
package cn.m4399.operate;

/**
 * 网络请求的内容
 */
public class Response {
    protected byte[] content;
}
