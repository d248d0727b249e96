package cn.m4399.operate;

/**
 * Reports an upgrade step (check, download, install) to the game.
 */
public interface UpgradeProgress<T> {

    void onStart();

    void onProgress(long... progress);

    void onFinished(int code, String message, T result);
}
