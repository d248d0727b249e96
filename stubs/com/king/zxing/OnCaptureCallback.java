/*
 * Stand-in for the scanning library's result callback (a library version that no registry serves).
 */
package com.king.zxing;

public interface OnCaptureCallback {
    /**
     * @return true to stop further callbacks with the same result
     */
    boolean onResultCallback(String result);
}
