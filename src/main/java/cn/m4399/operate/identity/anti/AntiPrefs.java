/*
 * Stores integer counts in a private SharedPreferences file, keyed by uid string, with
 * AntiWatcher's date key in the same file. Every method needs OperateContext's context. Without
 * one, reads return 0 and writes do nothing.
 */
package cn.m4399.operate.identity.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.OperateContext;

/**
 * Read or write extra data to and from storage
 */

final class AntiPrefs {

    static int readCount(String uid) {
        SharedPreferences preferences = prefs();
        if (preferences == null) {
            return 0;
        }

        // A missing key reads as 0, which AntiWatcher.init takes to mean the key was never
        // written.
        return preferences.getInt(uid, 0);
    }

    private static SharedPreferences prefs() {
        Context activity = OperateContext.getInstance().getContext();
        if (activity == null) {
            return null;
        }

        return activity.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    /**
     * Adds elapsed seconds to the count stored for uid, starting from 0 when none exists. The
     * write is applied asynchronously through apply.
     */
    static void addCount(String uid, int elapsed) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }

        int count;
        count = prefs.getInt(uid, 0) + elapsed;
        prefs.edit().putInt(uid, count).apply();
    }

    static void putCount(String uid, int count) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }

        prefs.edit().putInt(uid, count).apply();
    }

    static void clearAll() {
        SharedPreferences preferences = prefs();
        if (preferences == null) {
            return;
        }

        // Removes every key, including the date key, which init writes back straight after.
        preferences.edit().clear().apply();
    }
}
