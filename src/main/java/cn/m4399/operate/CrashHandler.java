/*
 * Catches uncaught exceptions, saves a crash report for those that come from the app, and then
 * passes every exception on to the handler that was set before. install() must run first. It
 * prepares a crash directory under the configured storage directory and registers the handler,
 * keeping the previous default handler. For any build type other than debug, it also starts a
 * background task on the shared thread pool with the directory and the report address.
 * uncaughtException writes device, app and user details plus the stack trace to one timestamped
 * file per crash.
 */
package cn.m4399.operate;

import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String APP_PACKAGE_PREFIX = "cn.m4399";
    private static final String REPORT_URL =
            "https://reports.example/openapiv2/report-index.html";
    static final String CRASH_SUFFIX = ".crash";

    /**
     * May be null when no default handler existed at install time; uncaughtException then only
     * writes the file.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String crashDir;

    private CrashHandler(String directory, Thread.UncaughtExceptionHandler handler) {
        this.crashDir = directory;
        this.defaultHandler = handler;
    }

    public static void install() {
        String dir = AppContext.getOptions().getStorageDir()
                + File.separator + "crash";
        // If the directory cannot be prepared, no handler is installed and no report task starts.
        if (FileUtil.prepareDir(dir)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dir,
                    Thread.getDefaultUncaughtExceptionHandler()));

            // The literal is on the left, so a null buildType counts as not debug and the report
            // task runs.
            if (!"debug".equalsIgnoreCase(AppContext.getOptions().buildType)) {
                new CrashReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        dir, REPORT_URL);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final String traceMessage = stackTraceOf(throwable);
        // Traces without the package prefix get no file. isAppCrash also prepares the directory
        // again, in case it was removed after install.
        if (isAppCrash(traceMessage)) {
            try {
                final long time = System.currentTimeMillis();
                final AppContext.UserInfo userInfo = AppContext.getUserInfo();
                final AppContext.ThemeStyle themeStyle = AppContext.getOptions();
                KeyValueMap errorParams = new KeyValueMap();
                errorParams
                        .with("device_id", NetworkProvider.getDeviceId())
                        .with("device_model", Build.MODEL)
                        .with("device_model_version", Build.VERSION.RELEASE)
                        .with("device_plateform_type", "Android")
                        .with("device_sim_imsi", NetworkProvider.getImsi())
                        .with("device_network_type", NetworkProvider.getNetworkType())
                        .with("device_phone", NetworkProvider.getPhone())
                        .with("app_game_key", themeStyle.gameKey)
                        .with("app_version", AppInfo.getAppVersionName())
                        .with("app_pkg_name", AppContext.getAppContext().getPackageName())
                        .with("sdk_version", themeStyle.sdkVersion)
                        .with("sdk_name", themeStyle.sdkName)
                        .with("user_id", userInfo.userId)
                        .with("user_name", userInfo.userName)
                        .with("user_state", userInfo.userState)
                        .with("error_time", time + "")
                        .with("error_msg", traceMessage);

                // The file is named after the millisecond time, e.g. time 1234 gives
                // crashDir/1234.crash. Opening with append set to false replaces an existing file
                // of that name.
                FileWriter fileWriter = new FileWriter(crashFilePath(time), false);
                fileWriter.write(errorParams.join(new String[]{"%s=%s", "\n"}));
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("Write trace message failed, %s", e.getMessage());
            }
        }
        // Runs whether or not a report was written, so the earlier handler always sees the
        // exception when it is present.
        Thread.UncaughtExceptionHandler handler = defaultHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }

    private boolean isAppCrash(String traceMessage) {
        return traceMessage.contains(APP_PACKAGE_PREFIX) && FileUtil.prepareDir(crashDir);
    }

    private String crashFilePath(long time) {
        return crashDir + File.separator + time + CRASH_SUFFIX;
    }

    /**
     * Prints the whole trace, causes included, into memory. Closing a ByteArrayOutputStream has no
     * effect, so toString still returns the captured text.
     */
    private String stackTraceOf(Throwable t) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            t.printStackTrace(new PrintStream(baos));
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                Logger.debug("Close stream failed: %s", e.getMessage());
            }
        }
        return baos.toString();
    }
}
