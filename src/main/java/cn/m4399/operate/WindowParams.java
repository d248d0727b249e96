/*
 * Builds new window parameters on every call, so a caller may change x, y or size without
 * affecting other overlays.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Layout of a view the SDK adds over the game's window: an application panel at the top left,
 * placed by x and y, sized to its content, never taking the keyboard focus.
 */
class WindowParams {

    static WindowManager.LayoutParams create(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A panel window sits over an application window and needs that window's token.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable keeps key input and the keyboard with the game. No limits lets the panel
        // extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With left-top gravity, x and y are offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }
}
