/*
 * Runs the SDK startup in order: first local setup steps, then an asynchronous load of the operate
 * context whose callback decides success. On success it sets the static inited flag and starts the
 * follow-up features. In every case the global init listener is told the outcome, with an empty
 * User on failure.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.screenshot.ScreenshotHelper;
import cn.m4399.operate.support.network.NetworkInitializer;
import cn.m4399.operate.upgrade.UpgradeManager;
import cn.m4399.operate.upgrade.UpgradeModel;

/**
 * Starts the operate centre: logging, context, manifest check, crash capture, network, then the
 * game configuration from the server, and after it the maintenance notice, play-time reports, the
 * floating window (shown once a player logs in), the screenshot watch (when the game shares
 * screenshots) and the automatic upgrade check. The init listener hears the outcome.
 */
class Initializer {
    /**
     * Set only after the context has loaded successfully; it stays false after a failed init.
     */
    static boolean inited;

    void init(final Activity activity, OperateCenterConfig config) {
        Logger.init(OperateContext.MODULE_NAME, config.isDebugEnabled() ? "debug" : "release");
        Logger.configureLevel(false);
        AppContext.init(activity, config);
        new ManifestChecker().check(activity, config.isDebugEnabled());
        CrashHandler.install();
        SdkContext.getInstance().init(activity);
        // Network setup comes before the context load below, which fetches the game configuration
        // from the server.
        NetworkInitializer.init(activity);

        final OperateContext context = OperateContext.getInstance();
        context.init(activity, new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
                OperateCenter.OnInitGloabListener listener = OperateCenter.getInstance().getOnInitGloabListener();
                if (!result.isSuccess()) {
                    // A failed load skips every follow-up feature; the listener still hears false,
                    // with an empty User.
                    listener.onInitFinished(false, new User());
                    return;
                }
                inited = true;
                GameConfigResponse.OperateConfig detail = context.getUserDetail();
                if (detail.gameMtEnabled) {
                    new MaintainDialog(activity, detail.gameMtContent, detail.gameMtTitle, detail.gameMtCancelable).show();
                }
                new PlaytimeReporter().report();
                // The pop window controller is handed to the event center, which adds it to the
                // report center's observers on each login.
                context.getEventCenter().setPopWindow(new PopWindowController(context.getReportCenter()));
                new ScreenshotHelper().startObserving(activity);
                if (detail.autoUpdate) {
                    checkUpgrade();
                }
                // The listener is told last, after the follow-ups have started. The upgrade check
                // keeps running and may show its dialog later.
                listener.onInitFinished(true, context.getLoginResult().toUser());
            }
        });
    }

    private void checkUpgrade() {
        UpgradeManager.fetchUpgradeInfo(new UpgradeProgress<UpgradeInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long... progress) {
            }

            @Override
            public void onFinished(int code, String message, UpgradeInfo info) {
                // Only an UpgradeModel that reports ok shows the dialog; all other results,
                // failures included, are dropped without notice.
                if (info instanceof UpgradeModel && ((UpgradeModel) info).isOk()) {
                    UpgradeManager.showUpgradeDialog((UpgradeModel) info, null);
                }
            }
        });
    }
}
