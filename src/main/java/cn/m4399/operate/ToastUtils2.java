/*
 * Sends the user toward downloading an app from the store URL. Both public methods resolve that
 * URL on a background thread with a HEAD request that does not follow redirects, replacing the URL
 * with the Location header when one is returned. Back on the main thread, the prompt is skipped if
 * the activity is gone. promptDownload branches on the download task's status: statuses 16, 4 or 1
 * show a confirm dialog, and 2 shows a toast. Any other status either starts the task when its
 * file is missing or installs the existing file.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.HttpMethod;
import cn.m4399.operate.support.network.RequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * 自定义 toast 和 dialog
 */
public class ToastUtils2 {

    /**
     * 打开游戏下载
     *
     * @param activity  上下文
     * @param promptRes 提示文字资源 id
     */
    public static void openGameDownload(Activity activity, int promptRes) {
        // Passes the URL as params[0] and the prompt text as params[1]; RedirectResolver returns
        // them in the same positions.
        new RedirectResolver(activity).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                OperateContext.getInstance().getAccountInfo().storeApkDownloadUrl,
                ResourceUtil.getStringValue(promptRes)
        );
    }

    /**
     * 打开游戏详情
     *
     * @param activity  上下文
     * @param promptRes 提示文字资源 id
     */
    public static void showGameDetail(Activity activity, int promptRes) {
        // The game name is wrapped in an HTML font tag and formatted into the prompt resource;
        // ConfirmDialog renders it through Html.fromHtml.
        String game = "<font color='#54ba3d'>《"
                + OperateContext.getInstance().getUserDetail().gameName + "》</font>";
        new RedirectResolver(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                OperateContext.getInstance().getAccountInfo().storeApkDownloadUrl,
                ResourceUtil.getFormattedStringById(promptRes, game));
    }

    private static void promptDownload(Activity activity, final String url, String prompt) {
        // 下载管理器
        final DownloadTask task = Downloader.query(url, "com.m4399.gamecenter");
        // These three statuses lead to a dialog that asks before downloading; other statuses act
        // without asking.
        if (task.status() == 16
                || task.status() == 4
                || task.status() == 1) {
            AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder()
                    .setCancelable(true)
                    .setTitleRes(ResourceUtil.getStringRes(""))
                    .setNegativeButton(ResourceUtil.getStringRes("m4399_action_cancel"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(ResourceUtil.getStringRes("m4399_ope_to_download"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Starts the download through a new Downloader rather than
                                    // through the queried task.
                                    new Downloader().download(url, "com.m4399.gamecenter");
                                }
                            });
            ConfirmDialog dialog = new ConfirmDialog(activity, builder, Html.fromHtml(prompt));
            dialog.show();
        } else if (task.status() == 2) {
            // 正在下载
            NoticeToast.show(ResourceUtil.getStringRes("m4399_download_toast_running"));
        } else if (!(new File(task.filePath).exists())) {
            // 立即开始后台下载
            NoticeToast.show(ResourceUtil.getStringRes("m4399_download_toast_pending"));
            // The file is absent, so the existing task is started in the background.
            task.start();
        } else {
            // 马上安装
            AppInfo.installApk(task.filePath);
        }
    }

    private static class RedirectResolver extends AsyncTask<String, Void, String[]> {
        /**
         * A weak reference, so a pending request does not keep a finished activity in memory.
         */
        private final WeakReference<Activity> activityRef;

        private RedirectResolver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                HttpURLConnection conn = HttpMethod.HEAD.open(
                        RequestBuilder.post().setUrl(params[0]));
                // Redirects are turned off so that the Location header of the first response can
                // be read.
                conn.setInstanceFollowRedirects(false);

                String address = conn.getHeaderField("Location");

                // 不为空则为重定向后地址
                params[0] = TextUtils.isEmpty(address) ? params[0] : address;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return params;
        }

        @Override
        protected void onPostExecute(String[] result) {
            Activity activity = activityRef.get();
            // Only prompts if the activity still exists and is alive, since dialogs need a live
            // window.
            if (ActivityStateHelper.isAlive(activity)) {
                promptDownload(activity, result[0], result[1]);
            }
        }
    }
}
