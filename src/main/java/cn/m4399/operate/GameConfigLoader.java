/*
 * Fetches the game configuration with a POST carrying device, phone and IMSI values, and keeps the
 * parsed response in config on success. InitCallback routes the outcome: success stores and
 * forwards the result; a retryable failure shows a retry/cancel dialog; any other failure is
 * reported with the request params and then forwarded. Retry calls loadGameConfig again with the
 * same activity and callback, building fresh params and a new InitCallback. The caller's callback
 * is invoked only on success, on cancel, or on a non-retryable failure.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Load game configuration from server.
 */
public class GameConfigLoader {
    private static final String GAME_CONF_URL = "https://m.gameapi.example/openapiv2/game-conf.html";

    /**
     * Set only on success, so it stays null until the first successful load and then keeps the
     * latest successful config.
     */
    GameConfigResponse config;

    public void loadGameConfig(Activity activity, final ResultCallback<GameConfigResponse> callback) {
        Map<String, String> params = new HashMap<>();
        // The values are read at call time, so each retry sends the current device, phone and
        // IMSI.
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("phone", NetworkProvider.getPhone());
        params.put("imsi", NetworkProvider.getImsi());

        RequestBuilder.post()
                .setUrl(GAME_CONF_URL)
                .addBodyParams(params)
                .executeAsync(GameConfigResponse.class, new InitCallback(this, callback, activity, params));
    }

    /**
     * Reaches the loader through its own field, which loadGameConfig fills with the instance that
     * sent the request.
     */
    class InitCallback implements ResultCallback<GameConfigResponse> {

        final GameConfigLoader loader;
        final ResultCallback<GameConfigResponse> callback;
        final Activity activity;
        final Map params;

        InitCallback(GameConfigLoader loader, ResultCallback<GameConfigResponse> callback, Activity activity, Map params) {
            this.loader = loader;
            this.callback = callback;
            this.activity = activity;
            this.params = params;
        }

        @Override
        public void onComplete(Result<GameConfigResponse> result) {
            if (result.isSuccess()) {
                // Stored before forwarding, so the callback can already read loader.config.
                loader.config = result.getData();

                callback.onComplete(result);

            } else if (result.isRetryable()) {
                new ConfirmDialog(activity, new AbsDialog.DialogBuilder()
                        .setTitleRes(ResourceUtil.getStringRes("m4399_ope_init_failure_dialog_title"))
                        .setNegativeButton(ResourceUtil.getStringRes("m4399_action_cancel")
                                , new CancelClickListener(this, result))
                        .setPositiveButton(ResourceUtil.getStringRes("m4399_ope_retry")
                                , new RetryClickListener(this)))
                        .show();

            } else {
                // Reports action "init.config" with the original params, status code and message,
                // before forwarding the failure.
                new ErrorReporter()
                        .setAction("init.config")
                        .setParams(params)
                        .setStatusCode(result.getCode())
                        .setErrorResponse(result.getMessage())
                        .send();
                callback.onComplete(result);
            }
        }

        class RetryClickListener implements DialogInterface.OnClickListener {
            final InitCallback initCallback;

            RetryClickListener(InitCallback initCallback) {
                this.initCallback = initCallback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Starts a fresh request; this InitCallback receives no further results.
                initCallback.loader.loadGameConfig(initCallback.activity, initCallback.callback);
            }
        }

        class CancelClickListener implements DialogInterface.OnClickListener {
            final InitCallback initCallback;
            final Result result;

            CancelClickListener(InitCallback initCallback, Result result) {
                this.initCallback = initCallback;
                this.result = result;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Forwards the original failed result unchanged.
                initCallback.callback.onComplete(result);
            }
        }
    }
}
