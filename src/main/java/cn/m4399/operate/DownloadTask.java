/*
 * Downloads a file on a background thread and reports progress and the result to a TaskCallback.
 * doInBackground resumes from the file's current length with a Range request and writes the body
 * in 8 KB chunks. It then checks the MD5 when one is given. onPreExecute and onPostExecute set
 * state, which Downloader reads through status() to decide whether to start again.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file, resuming a partial one with a Range request, and checks its MD5 when one is
 * given. Executed with (url, path, md5); the result code is 0 when downloaded, -1 when the file was
 * already complete, 1 on an I/O failure and 2 when the MD5 does not match.
 */
public class DownloadTask extends AsyncTask<String, Long, ApiResult<Void>> {
    public String url;
    public String filePath;
    private final TaskCallback<Void> callback;
    /**
     * Starts as STATUS_PENDING. Downloader may set it to 0 or to STATUS_SUCCESSFUL before the task
     * starts.
     */
    int state = DownloadManager.STATUS_PENDING;

    public DownloadTask(TaskCallback<Void> callback) {
        this.callback = callback;
    }

    DownloadTask(String url, String filePath, TaskCallback<Void> callback) {
        this(callback);
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * Starts downloading url to filePath.
     */
    public void start() {
        // The third argument is null, so a download started here never checks an MD5.
        executeOnExecutor(THREAD_POOL_EXECUTOR, url, filePath, null);
    }

    /**
     * A DownloadManager.STATUS_* value.
     */
    public int status() {
        return state;
    }

    @Override
    protected void onPreExecute() {
        state = DownloadManager.STATUS_RUNNING;
        callback.onStart();
    }

    @Override
    protected ApiResult<Void> doInBackground(String... params) {
        url = params[0];
        filePath = params[1];
        String md5 = params.length > 2 ? params[2] : null;
        File file = new File(filePath);
        HttpURLConnection connection = null;
        try {
            // Bytes already on disk are kept, so an interrupted download continues from where it
            // stopped.
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(ServerEnv.resolve(url)).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = connection.getResponseCode();
            // 416 means the range starts at or after the end of the file, so the local file is
            // taken as complete. It goes straight to the MD5 check with code -1.
            if (status == 416) {
                return checked(file, md5, -1);
            }
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                return failure(1, "m4399_download_error_io");
            }
            // A 200 reply means the server ignored the Range, so the file is rewritten from the
            // start instead of being appended to.
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            // For example, 1000 bytes on disk and a 206 reply with a content length of 500 give a
            // total of 1500, and progress starts at 1000.
            long total = (append ? done : 0) + connection.getContentLength();
            long current = append ? done : 0;
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // Each chunk sends the running byte count and the total to onProgressUpdate on the
                // main thread.
                publishProgress(current, total);
            }
            out.close();
            in.close();
            return checked(file, md5, 0);
        } catch (Exception e) {
            Logger.exception(e, "Download %s failed", url);
            return failure(1, "m4399_download_error_io");
        } finally {
            // The connection is closed on every path, including the early 416 and error returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static ApiResult<Void> checked(File file, String md5, int code) {
        // A mismatch deletes the file, so the next run downloads it from zero instead of resuming
        // corrupt data.
        if (md5 != null && !Md5Util.verifyFileMd5(file.getAbsolutePath(), md5)) {
            file.delete();
            return failure(2, "m4399_download_error_md5");
        }
        return new ApiResult<>(code, true, "");
    }

    private static ApiResult<Void> failure(int code, String message) {
        // The message is the text of the named string resource, not the name itself.
        return new ApiResult<>(code, false, ResourceUtil.getStringRes(message));
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        callback.onProgress(progress[0], progress[1]);
    }

    @Override
    protected void onPostExecute(ApiResult<Void> result) {
        // Any failed result, whether code 1 or code 2, maps to STATUS_FAILED.
        state = result.isSuccess() ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED;
        callback.onResult(result);
    }
}
