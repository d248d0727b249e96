/*
 * Callback contract for a download: start with the total length, then progress, then completion or
 * one of two failure paths.
 */
package com.sp.sdk.http;

/**
 * 下载进度
 */
public interface DownloadListener {
    /**
     * @param maxProgress 文件总长度
     */
    void start(long maxProgress);

    void loading(int progress);

    void complete(String fileName);

    void fail(int code, String msg);

    void loadfail(String msg);
}
