/*
 * Passes each download a WebView starts to the system as an ACTION_VIEW intent for its URL,
 * ignoring the other download details.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class DownloadIntentListener implements DownloadListener {
    final Context context;

    DownloadIntentListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        // Any failure, such as no app handling the URL, is swallowed, so the download then does
        // nothing.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
        }
    }
}
