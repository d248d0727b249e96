/*
 * Runnable that reports device data through the owner's account service and stores the outcome in
 * the static StaticDataManager.uploadResult. Any Throwable is replaced by a failed StatusHolder
 * whose message carries the stack trace.
 */
package cn.m4399.operate;

final class StaticDataUploadTask implements Runnable {

    final StaticDataManager owner;

    final UploadConfig config;

    StaticDataUploadTask(StaticDataManager staticDataManager, UploadConfig config) {
        this.owner = staticDataManager;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            StaticDataManager.uploadResult = this.owner.accountService.reportDeviceData();
        } catch (Throwable exception) {
            StaticDataManager.uploadResult = new StatusHolder();
            StaticDataManager.uploadResult.success = false;
            StaticDataManager.uploadResult.message = "static data rpc upload error, " + ErrorLogger.stackTraceOf(exception);
            ErrorLogger.stackTraceOf(exception);
        }
    }
}
