/*
 * Stand-in for the scanning library's camera helper (a library version that no registry serves;
 * the camera is a device). It opens no camera: a frame reaches it through decode(Bitmap), which
 * reads a whole QR code (the frame holds just the code) with zxing core and hands the text to the OnCaptureCallback as a scan would.
 * latest() gives the helper the most recent screen created, where a test stands in for the camera.
 */
package com.king.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.Collections;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureHelper {

    private static CaptureHelper latest;

    private OnCaptureCallback callback;
    private boolean resumed;
    private String lastResult;

    /**
     * The activity and views are ignored; only the latest() pointer is set, where the library's
     * helper ties them to its camera preview.
     */
    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        latest = this;
    }

    public static CaptureHelper latest() {
        return latest;
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
    }

    public void onCreate() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        if (latest == this) {
            latest = null;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * These options ignore their argument and only return this for chaining, while the library's
     * helper applies each one to its scanning.
     */
    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        return this;
    }

    /**
     * A camera frame: when it holds a QR code the callback gets its text. Returns whether one was
     * read.
     */
    public boolean decode(Bitmap frame) {
        if (!resumed || callback == null) {
            return false;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return false;
        }
        if (text.equals(lastResult)) {
            return true;
        }
        if (callback.onResultCallback(text)) {
            lastResult = text;
        }
        return true;
    }
}
