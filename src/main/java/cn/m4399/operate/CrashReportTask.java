/*
 * Uploads the crash reports left in a directory, running in the background. It is executed with
 * (directory, url). Each file ending in CrashHandler.CRASH_SUFFIX is posted as "error" and deleted
 * once the server took it.
 */
package cn.m4399.operate;

import android.os.AsyncTask;

import cn.m4399.operate.support.network.HttpResponse2;
import cn.m4399.operate.support.network.RequestBuilder;

import java.io.File;

/**
 * Uploads the crash reports left in a directory, executed with (directory, url). Each report is
 * posted as "error" and deleted once the server took it.
 */
class CrashReportTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        // listFiles gives null when the path does not exist or is not a directory, and then
        // nothing is sent.
        File[] reports = new File(params[0]).listFiles();
        if (reports == null) {
            return null;
        }
        for (File report : reports) {
            if (!report.getName().endsWith(CrashHandler.CRASH_SUFFIX)) {
                continue;
            }
            String text = FileUtil.readText(report.getAbsolutePath());
            HttpResponse2 response = RequestBuilder.post().setUrl(params[1])
                    .addBodyParam("error", text == null ? "" : text).execute();
            // Only a 200 reply deletes the report. Any other reply keeps the file, so a later run
            // sends it again.
            if (response.getStatusCode() == 200) {
                report.delete();
            }
        }
        return null;
    }
}
