/*
 * Three calls for a background task; progress may carry any number of long values.
 */
package cn.m4399.operate;

/**
 * Reports a background task: its start, its progress and its result.
 */
public interface TaskCallback<T> {

    void onStart();

    void onProgress(long... progress);

    void onResult(ApiResult<T> result);
}
