package cn.m4399.operate.extension.index;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Bridge the feedback page calls, as CommitComplaintsSuccess.commitSuccess(), once a complaint is
 * submitted; the listener hears it on the main thread.
 */
public class ComplaintsJSHandler {
    /**
     * Bound to the main Looper so the listener always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ComplaintsListener listener;

    public void setListener(ComplaintsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void commitSuccess() {
        // JavascriptInterface methods are called on a WebView background thread, so the
        // notification is posted to the main thread first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, so one cleared in the meantime
                // is not called.
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    public interface ComplaintsListener {
        void onSuccess();
    }
}
