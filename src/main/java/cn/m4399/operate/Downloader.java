/*
 * Downloads APKs into the SDK storage directory and installs them once they are complete. query
 * returns the running DownloadTask for a URL or makes a new one whose state shows what is already
 * there. handleTask starts any task that is not running. Each task's InstallWhenDone callback
 * installs the file on success, or deletes it and shows the error. Both paths find the task
 * through the shared running map.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.net.Uri;
import android.webkit.DownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads APKs into the SDK's storage and installs them when done. One task runs per URL. As a
 * WebView's download listener it takes the files that pages offer.
 */
public class Downloader implements DownloadListener {
    /**
     * Keyed by URL. A later query replaces a finished task for the same URL, so each URL has at
     * most one task here.
     */
    private static final Map<String, DownloadTask> running = new HashMap<>();

    /**
     * The task for the URL: the running one, else a new one whose status says what is there - 0
     * when the package is installed already, successful when the file is downloaded.
     */
    public static DownloadTask query(String url, String pkg) {
        DownloadTask task = running.get(url);
        // Only a task that is still running is reused. A finished or failed one is replaced by a
        // fresh task below.
        if (task != null && task.status() == DownloadManager.STATUS_RUNNING) {
            return task;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                name = null;
            }
        }
        File file = new File(AppContext.getOptions().getStorageDir() + File.separator + "download",
                name == null ? "download.apk" : name);
        task = new DownloadTask(url, file.getAbsolutePath(), new InstallWhenDone(url));
        // State 0 means the package is installed already. That check wins over an existing file,
        // which sets STATUS_SUCCESSFUL.
        if (pkg != null && AppInfo.isPackageInstalled(pkg)) {
            task.state = 0;
        } else if (file.exists()) {
            task.state = DownloadManager.STATUS_SUCCESSFUL;
        }
        running.put(url, task);
        return task;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        download(url);
    }

    public void download(String url) {
        enqueue(url);
    }

    public void download(String url, String pkg) {
        handleTask(query(url, pkg));
    }

    public void enqueue(String url) {
        download(url, null);
    }

    /**
     * Starts the task unless it runs already.
     */
    protected void handleTask(DownloadTask task) {
        if (task.status() != DownloadManager.STATUS_RUNNING) {
            // The file is created before the download starts, so the stream has a file to write
            // to.
            FileUtil.createFile(task.filePath);
            task.start();
        }
    }

    private static class InstallWhenDone implements TaskCallback<Void> {
        private final String url;

        InstallWhenDone(String url) {
            this.url = url;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long... progress) {
        }

        @Override
        public void onResult(ApiResult<Void> result) {
            // The task is looked up by URL when the result arrives, so this is the task that query
            // last stored for that URL.
            DownloadTask task = running.get(url);
            if (result.isSuccess() && task != null) {
                AppInfo.installApk(task.filePath);
            } else {
                if (task != null) {
                    // After a failure the file is deleted, so a later query does not mark a broken
                    // file as STATUS_SUCCESSFUL.
                    new File(task.filePath).delete();
                }
                NoticeToast.show(result.message());
            }
        }
    }
}
