/*
 * Callbacks for one upgrade step: a start, optional byte progress, and a finish that carries a
 * code, a message and a result of type T.
 */
package cn.m4399.operate;

/**
 * Reports an upgrade step (check, download, install) to the game.
 */
public interface UpgradeProgress<T> {

    void onStart();

    /**
     * Progress in bytes: done and total; callers that show none need not hear it.
     */
    default void onProgress(long... progress) {
    }

    void onFinished(int code, String message, T result);
}
