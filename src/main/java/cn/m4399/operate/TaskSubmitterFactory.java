/*
 * Lazily creates one TaskSubmitter for the process, synchronized so concurrent first calls get the
 * same instance.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 每个应用一个 TaskSubmitter
 */
final class TaskSubmitterFactory {
    private static TaskSubmitter instance;

    static synchronized TaskSubmitter get(Context context) {
        if (instance == null) {
            instance = new TaskSubmitter();
        }
        return instance;
    }
}
