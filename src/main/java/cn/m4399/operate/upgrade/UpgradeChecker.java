/*
 * Asks an upgrade service whether a newer build exists, sending the device description and the
 * app's version code as form fields. checkUpgrade does this asynchronously: accepted codes reach
 * the caller's callback, and any other code opens a dialog whose retry button starts the same
 * check again. fetchUpgrade returns its result directly, sends the digest of a local source file
 * as well, and on success fills the model with the local source details before returning it. Both
 * paths copy the response code and message onto the model, so callers always receive a non-null
 * model, even when the request failed.
 */
package cn.m4399.operate.upgrade;

import android.content.DialogInterface;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;

/**
 * Package-private helper; checkUpgrade is an instance method because the retry dialog calls back
 * into it, while fetchUpgrade needs no instance.
 */
class UpgradeChecker {
    /**
     * Form field names shared by both requests, so the two calls send the same keys.
     */
    private static final String MODEL = "device";
    private static final String VERSION_CODE = "versioncode";
    private static final String UPGRADE_URL = "https://upgrade.example/openapiv2/check-upgrade.html";

    void checkUpgrade(final ResultCallback<UpgradeModel> callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put(MODEL, OperateContext.getInstance().getDeviceInfo());
        params.put(VERSION_CODE, String.valueOf(AppInfo.getAppVersionCode()));
        RequestBuilder.post().setUrl(UPGRADE_URL)
                .addBodyParams(params)
                .executeAsync(UpgradeModel.class, new ResultCallback<UpgradeModel>() {
                    @Override
                    public void onResult(ApiResult<UpgradeModel> response) {
                        final int code = response.getCode();
                        // Both codes carry a regular upgrade answer; anything else offers a retry
                        if (code == 10501 || code == 200) {
                            // When the response does not report success under an accepted code, an
                            // empty model stands in so the code and message can still be attached
                            // without a null data object.
                            final UpgradeModel data = response.isSuccess() ? response.getData() : new UpgradeModel();
                            // The outgoing result wraps the original response, and its model
                            // repeats the response's code and message.
                            callback.onResult(new ApiResult<>(response, data.setCode(response.getCode())
                                    .setMessage(response.getMessage())));
                        } else {
                            // On this branch the callback is not invoked; the caller hears back
                            // only if a later retry gets an accepted code.
                            showErrorDialog(response.getMessage(), callback);
                        }
                    }
                });
    }

    private void showErrorDialog(String title, final ResultCallback<UpgradeModel> callback) {
        // The dialog is attached to the activity held by OperateContext; the fixed title comes
        // from string resources, and the server message is passed as the final argument.
        final ConfirmDialog dialog = new ConfirmDialog(OperateContext.getInstance().getActivity(),
                new AbsDialog.DialogBuilder()
                        .setTitle(ResourceUtil.getStringByName("m4399_ope_upd_check_error"))
                        .setNegativeButton(ResourceUtil.getStringByName("m4399_action_close"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(ResourceUtil.getStringByName("m4399_action_retry"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Retry reuses the same callback, so each failed attempt
                                        // opens a fresh dialog, and the first accepted answer is
                                        // delivered to the original caller.
                                        checkUpgrade(callback);
                                    }
                                }), title);
        dialog.show();
    }

    /**
     * Uses executeAs, which returns the result directly instead of through a callback, so the
     * calling thread waits for the request.
     */
    static ApiResult<UpgradeModel> fetchUpgrade(String sourceDir, String sourceMd5, String patchFileRelease) {
        final HashMap<String, String> params = new HashMap<>();
        params.put(MODEL, OperateContext.getInstance().getDeviceInfo());
        params.put(VERSION_CODE, String.valueOf(AppInfo.getAppVersionCode()));
        // Sent only by this method; checkUpgrade never includes the file digest.
        params.put("md5File", sourceMd5);

        final ApiResult<UpgradeModel> response = RequestBuilder.post().setUrl(UPGRADE_URL)
                .addBodyParams(params)
                .executeAs(UpgradeModel.class);

        final UpgradeModel model;
        // On failure the empty model gets no source dir or digest, and prepareFiles is not run.
        if (!response.isSuccess()) {
            model = new UpgradeModel();
        } else {
            model = response.getData();
            // The setters return the model, so the local details and file preparation are applied
            // to the same object that is returned.
            model.setSourceDir(sourceDir)
                    .setSourceMd5(sourceMd5)
                    .prepareFiles(patchFileRelease);
        }
        return new ApiResult<>(response, model.setCode(response.getCode())
                .setMessage(response.getMessage()));
    }
}
