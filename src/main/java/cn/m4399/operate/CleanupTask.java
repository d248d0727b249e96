/*
 * Removes old logs through the given LogCleaner, run on a background thread. A failure is logged
 * instead of being thrown out of run.
 */
package cn.m4399.operate;

/**
 * 在后台线程中清理过期日志
 */
final class CleanupTask implements Runnable {
    private final LogCleaner cleaner;

    CleanupTask(LogCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        try {
            cleaner.removeOldLogs();
        } catch (Exception e) {
            Logger.error("Clean logs failed: %s", e.getMessage());
        }
    }
}
