/*
 * Callback through which a popup passes on each MotionEvent it receives.
 */
package cn.m4399.operate.identity.anti;

import android.view.MotionEvent;

/**
 * Hears the touches a popup receives.
 */
interface DialogTouchListener {

    void onTouch(MotionEvent event);
}
