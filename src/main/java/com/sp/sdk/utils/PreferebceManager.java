package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 悬浮球位置与停靠边
 */
public class PreferebceManager {

    private final SharedPreferences sp;

    public PreferebceManager(Context context) {
        sp = context.getSharedPreferences("sp_float_window", Context.MODE_PRIVATE);
    }

    public boolean isDisplayRight() {
        return sp.getBoolean("display_right", false);
    }

    public void setDisplayRight(boolean right) {
        sp.edit().putBoolean("display_right", right).apply();
    }

    public float getFloatX() {
        return sp.getFloat("float_x", 0);
    }

    public void setFloatX(float x) {
        sp.edit().putFloat("float_x", x).apply();
    }

    public float getFloatY() {
        return sp.getFloat("float_y", 0);
    }

    public void setFloatY(float y) {
        sp.edit().putFloat("float_y", y).apply();
    }
}
