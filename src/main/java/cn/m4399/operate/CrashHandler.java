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

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String crashDir;

    /**
     * Keeps the previous handler so crashes are still passed on after being recorded.
     */
    private CrashHandler(String directory, Thread.UncaughtExceptionHandler handler) {
        this.crashDir = directory;
        this.defaultHandler = handler;
    }

    public static void install() {
        String dir = AppContext.getOptions().getStorageDir()
                + File.separator + "crash";
        // The handler is installed only when the crash directory can be created.
        if (FileUtils.ensureDir(dir)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dir,
                    Thread.getDefaultUncaughtExceptionHandler()));

            // Stored crash reports are uploaded in the background in every build type except
            // debug.
            if (!"debug".equalsIgnoreCase(AppContext.getOptions().buildType)) {
                new CrashReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        dir, REPORT_URL);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final String traceMessage = stackTraceOf(throwable);
        // Only traces mentioning the app package are written, and only if the directory still
        // exists.
        if (isAppCrash(traceMessage)) {
            try {
                final long time = System.currentTimeMillis();
                final AppContext.UserInfo userInfo = AppContext.getUserInfo();
                final AppContext.ThemeStyle themeStyle = AppContext.getOptions();
                KeyValueMap errorParams = new KeyValueMap();
                errorParams
                        .put("device_id", DeviceInfo.getDeviceId())
                        .put("device_model", Build.MODEL)
                        .put("device_model_version", Build.VERSION.RELEASE)
                        .put("device_plateform_type", "Android")
                        .put("device_sim_imsi", DeviceInfo.getImsi())
                        .put("device_network_type", DeviceInfo.getNetworkType())
                        .put("device_phone", DeviceInfo.getPhoneNumber())
                        .put("app_game_key", themeStyle.gameKey)
                        .put("app_version", AppInfo.getVersion())
                        .put("app_pkg_name", AppContext.getContext().getPackageName())
                        .put("sdk_version", themeStyle.sdkVersion)
                        .put("sdk_name", themeStyle.sdkName)
                        .put("user_id", userInfo.userId)
                        .put("user_name", userInfo.userName)
                        .put("user_state", userInfo.userState)
                        .put("error_time", time + "")
                        .put("error_msg", traceMessage);

                // One file per crash named by its millisecond time; a second crash in the same
                // millisecond overwrites it.
                FileWriter fileWriter = new FileWriter(crashFilePath(time), false);
                fileWriter.write(errorParams.join(new String[]{"%s=%s", "\n"}));
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("Write trace message failed, %s", e.getMessage());
            }
        }
        // Always runs after recording, so the default crash behaviour is preserved.
        Thread.UncaughtExceptionHandler handler = defaultHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }

    private boolean isAppCrash(String traceMessage) {
        return traceMessage.contains(APP_PACKAGE_PREFIX) && FileUtils.ensureDir(crashDir);
    }

    private String crashFilePath(long time) {
        return crashDir + File.separator + time + CRASH_SUFFIX;
    }

    /**
     * Captures the full printed stack trace as text.
     */
    private String stackTraceOf(Throwable t) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            t.printStackTrace(new PrintStream(baos));
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                Logger.d("Close stream failed: %s", e.getMessage());
            }
        }
        return baos.toString();
    }
}
