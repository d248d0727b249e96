/*
 * Deletes old log files in one directory and keeps the newest ones according to a validator check.
 * removeOldLogs sorts the file names and takes the newest one, or the one before it when the
 * newest matches today's name. It wraps that file's text in a JSON error object and asks
 * LogValidator whether it passes. startCleanup runs removeOldLogs on a new thread through
 * CleanupTask; the method is synchronized so two runs do not interleave.
 */
package cn.m4399.operate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>日志清理器
 */
public final class LogCleaner {
    private File logDir = null;
    private LogValidator validator = null;

    public LogCleaner(String logDir, LogValidator validator) {
        this.logDir = new File(logDir);
        this.validator = validator;
    }

    /**
     * 把内容包装成 error 字段的 JSON
     *
     * @param errorMsg 日志内容
     * @return JSON 字符串，失败时为空串
     */
    private static String buildErrorJson(String errorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "");
            json.put("error", errorMsg);
        } catch (Exception ignored) {
            return "";
        }

        return json.toString();
    }

    private static void runCleanup(LogCleaner mLogCleaner) throws JSONException {
        mLogCleaner.removeOldLogs();
    }

    private void startCleanup() {
        new Thread(new CleanupTask(this)).start();
    }

    /** 清理旧的日志文件 */
    final synchronized void removeOldLogs() throws JSONException {
        // A missing path, a non-directory or an empty directory returns without deleting anything.
        if (logDir == null) {
            return;
        }
        if (!logDir.exists() || !logDir.isDirectory() || logDir.list().length == 0) {
            return;
        }

        List<String> logList = new ArrayList<>();
        String[] list = logDir.list();
        for (String aList : list) {
            logList.add(aList);
        }
        // Names sort as plain strings, and the last entry is taken as the newest; this matches
        // file age only when names sort in time order.
        Collections.sort(logList);

        String newestLogFileName = logList.get(logList.size() - 1);
        // Files at indexes below canClearIndex get deleted. It starts at the list size and drops
        // by one for today's file and by one more when the checked file fails validation.
        int canClearIndex = logList.size();

        SimpleDateFormat logFormat = new SimpleDateFormat("");
        Date todayDate = Calendar.getInstance().getTime();
        String todayFileName = logFormat.format(todayDate) + ".log";

        String lastFileName = newestLogFileName;
        // Example: with a, b and c sorted and c equal to todayFileName, canClearIndex drops to 2
        // and b is checked. If b fails, only a is deleted; otherwise a and b are.
        if (lastFileName.equals(todayFileName)) {
            // only today's log exists
            if (logList.size() < 2) {
                return;
            }
            lastFileName = logList.get(logList.size() - 2);
            canClearIndex--;
        }

        String previousContent =
                buildErrorJson(FileUtil.readText(new File(logDir, lastFileName).getPath()));
        // Example: with a, b and c where c is not today's name, c is checked; all three are
        // deleted if it passes, only a and b if it fails.
        if (!validator.validate(previousContent)) {
            canClearIndex--;
        }

        for (int i = 0; i < canClearIndex; i++) {
            String shouldClearFileName = logList.get(i);
            File file = new File(logDir, shouldClearFileName);
            file.delete();
        }
    }
}
