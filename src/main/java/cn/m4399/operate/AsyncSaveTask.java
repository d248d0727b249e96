/*
 * Runnable that writes a map of values through the owner's preference editor. Once the write
 * returns, it passes the owner's preferences to the callback, if one was given.
 */
package cn.m4399.operate;

import java.util.Map;

class AsyncSaveTask implements Runnable {
    final PreferenceStore.Callback callback;
    final Map data;
    final PreferenceStore owner;

    AsyncSaveTask(PreferenceStore putsSupplier, Map source, PreferenceStore.Callback listener) {
        owner = putsSupplier;
        data = source;
        callback = listener;
    }

    @Override
    public void run() {
        new PreferenceWriter(owner.editor).write(data);
        if (callback != null) {
            callback.onComplete(owner.getPreferences());
        }
    }
}
