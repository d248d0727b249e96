/*
 * Static entry points for the upgrade flow: checking via UpgradeChecker or CheckUpgradeTask,
 * downloading via DownloadTask, installing directly or after a TaskMerge patch merge, and showing
 * UpgradeDialog. Every task it starts runs on AsyncTask.THREAD_POOL_EXECUTOR. The UpgradeModel
 * passed in is shared state. Downloading and merging change its local-file flags and path, which
 * decide the branch the next installUpgrade call takes.
 */
package cn.m4399.operate.upgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.FileUtil;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.TaskCallback;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;

import java.io.File;

public class UpgradeManager {

    /**
     * A float, so sizes divided by it keep their fraction, e.g. 1,572,864 bytes becomes 1.5.
     */
    static final float MEGABYTE = 1024.0f * 1024;

    public static void checkUpgrade(ResultCallback<UpgradeModel> listener) {
        new UpgradeChecker().checkUpgrade(listener);
    }

    public static void fetchUpgradeInfo(UpgradeProgress<UpgradeInfo> progress) {
        // The thread pool executor runs the check in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new CheckUpgradeTask(progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * If there is a completed APK package, prompts you to install it directly.
     * Otherwise, if a local patch exists, merges it and installs the result.
     */
    public static void installUpgrade(final UpgradeModel model, final UpgradeProgress<Void> listener) {
        if (model.hasLocalApk()) {
            // Stage 5 is sent before launching the installer so the dialog already shows its
            // install button.
            listener.onProgress(5);
            if (!AppInfo.installApkFile(new File(model.tempFilePath()))) {
                listener.onFinished(3, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_upd_error_launch_apk_installer")), null);
            }
        } else if (model.hasLocalPatch()) {
            // Forwards every event to the caller. On stage 5 it also points the model at the
            // merged APK, so a later call takes the local-APK branch. For a patch at
            // "dir/N.apk.patch" the merge writes "dir/N.apk", the path useLocalApk sets.
            new TaskMerge(new UpgradeProgress<Void>() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onProgress(long... progress) {
                    listener.onProgress(progress);
                    if (progress[0] == 5) {
                        model.useLocalApk();
                    }
                }

                @Override
                public void onFinished(int code, String message, Void constant) {
                    listener.onFinished(code, message, null);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model.getSourceDir(), model.tempFilePath());
        } else {
            // Neither a local APK nor a local patch exists, so code 3 is reported.
            listener.onFinished(3, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_upd_error_no_file")), null);
        }
    }

    public static void downloadUpgrade(final UpgradeModel model,
            final UpgradeProgress<Void> bugreport) {
        String path = model.tempFilePath();

        AsyncTask<String, Long, ApiResult<Void>> task = new DownloadTask(new TaskCallback<Void>() {
            @Override
            public void onStart() {
                bugreport.onStart();
            }

            @Override
            public void onProgress(long... progress) {
                bugreport.onProgress(progress);
            }

            @Override
            public void onResult(ApiResult<Void> result) {
                int code = result.code();
                // Codes 0 and -1 both leave a usable file here, so both mark the model as
                // downloaded, before the caller hears of it and may install at once.
                if (code == 0 || code == -1) {
                    model.markDownloaded();
                }
                bugreport.onFinished(code, result.message(), result.data());
            }
        });

        // A file that cannot be created fails at once with code 3, before onStart and without
        // starting the task.
        if (!FileUtil.createFile(path)) {
            bugreport.onFinished(3, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_download_error_io")), null);
        } else {
            FileUtil.prepareFile(path);
            // The arguments are URL, target path and expected MD5, chosen by the model's
            // upgradeType.
            if (model.isPatchUpgrade()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        model.patchUrl(), path, model.patchMd5());
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        model.apkUrl(), path, model.apkMd5());
            }
        }
    }

    public static void showUpgradeDialog(UpgradeModel model, DialogInterface.OnDismissListener listener) {
        // Attached to OperateContext's current activity; the dismiss listener lets the caller
        // learn when the dialog closes.
        Dialog dialog = new UpgradeDialog(OperateContext.getInstance().getActivity(), model);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
