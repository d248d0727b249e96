package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Report the play time to the game operating information statistics platform.
 */
class PlaytimeReporter {
    /**
     * Action name sent in place of a lifecycle action each time a full heartbeat threshold of visible
     * time has passed.
     */
    private static final String HEARTBEAT_ACTION = "APP_HEARTBEAT";
    private static final String COLLECT_URL = "https://stats.example/playtime/collect.html";

    /**
     * Registers every listener and task before start(), so none of them misses the first ticks.
     * Call it once, since each call adds another set of listeners.
     */
    void report() {
        GameConfigResponse.OperateConfig config = getCore().getUserDetail();

        ActiveStateTimer util = getCore().getSession();

        // Lifecycle action events:
        util.addStateListener(createActionListener());

        // Heartbeat event:
        util.addConditionTask(createHeartbeatListener(config.heartbeatInterval));

        // Abnormal state check, only when the check settings are present:
        if (config.abnormalCheckEnabled) {
            JSONObject appConfig = getCore().getUserDetail().json;
            if (null != appConfig) {
                // Falls back to 600 when the app config has no "every_time" value.
                int checkPeriod = appConfig.optInt("every_time", 600);
                util.addConditionTask(createCheckTask(checkPeriod));
            }
        }

        util.start();
    }

    private ActiveStateTimer.StateListener createActionListener() {
        return new ActiveStateTimer.StateListener() {
            @Override
            public void onStateChanged(ActiveStateTimer.AppState action) {
                reportAction(action.name());
            }
        };
    }

    private ActiveStateTimer.RelativeConditionTask createHeartbeatListener(int heartbeatPeriod) {
        // Counts only time while the app is visible. Subtracting the threshold instead of resetting
        // keeps the remainder, so with a threshold of 60 and 70 seconds counted, 10 seconds carry
        // over to the next beat.
        return new ActiveStateTimer.RelativeConditionTask(heartbeatPeriod) {
            @Override
            public void onTick(boolean visible, long secondsFromStart, long secondsAfterStart, long timeOffset) {
                if (visible) {
                    activeSecs += timeOffset;
                    if (activeSecs >= threshold) {
                        activeSecs -= threshold;

                        reportAction(HEARTBEAT_ACTION);
                    }
                }
            }
        };
    }

    private ActiveStateTimer.RelativeConditionTask createCheckTask(int checkPeriod) {
        return new AbnormalCheckTimer(this, checkPeriod);
    }

    /**
     * Sends the report and ignores the result, so a failed report is neither retried nor logged.
     */
    private static void reportAction(String action) {
        RequestBuilder.post().setUrl(COLLECT_URL)
                .addBodyParam("action", action)
                .addBodyParam("device", OperateContext.getInstance().getDeviceInfo())
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                    }
                });
    }

    final OperateContext getCore() {
        return OperateContext.getInstance();
    }
}
