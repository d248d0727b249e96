/*
 * Fetches the complaint page address from the server and chooses between a primary and a backup
 * address. The first POST sends the complaint type, device info, login state and top_bar flag. If
 * the reply has no url_backup, its url goes straight to the callback. Otherwise the primary url
 * itself is requested, and the callback gets the primary on success or the backup on failure. The
 * progress dialog shown at the start is dismissed on every path.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Load feedback url from server.
 */
class ComplaintUrlLoader {
    private static final String GET_URL = "https://api.example/openapiv2/game-geturl.html";
    /**
     * Request type sent to the address endpoint to ask for the complaint page.
     */
    private static final String COMPLAINT_TYPE = "complaintAdd";

    // 获取url和备份url
    static void load(final Activity activity, final ResultCallback<String> callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity,
                ResourceUtil.getStringRes("m4399_ope_loading"));
        progressDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", COMPLAINT_TYPE);
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("top_bar", "1");
        RequestBuilder.post()
                .setUrl(GET_URL)
                .addBodyParams(params)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(ApiResult<RedDotResponse> result) {
                        if (result.isSuccess()) {
                            JSONObject jsonResult = result.getData().getJson();
                            // optString returns "" for a missing key, so a reply without url still
                            // reports success, with an empty address.
                            final String url = jsonResult.optString("url");
                            final String bakUrl = jsonResult.optString("url_backup");
                            // Example: url_backup "" or absent skips the check request and returns
                            // url at once.
                            if (TextUtils.isEmpty(bakUrl)) {
                                progressDialog.dismiss();
                                callback.onComplete(new ApiResult<String>(ApiResult.SUCCESS, url));
                                return;
                            }
                            // The check is a bare POST to the primary address; only whether it
                            // succeeds matters, and its body is ignored.
                            RequestBuilder.post().setUrl(url).executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                                @Override
                                public void onComplete(ApiResult<RedDotResponse> urlResult) {
                                    progressDialog.dismiss();
                                    callback.onComplete(new ApiResult<String>(ApiResult.SUCCESS, urlResult.isSuccess() ? url : bakUrl));
                                }
                            });
                        } else {
                            // On this path only a toast is shown and the callback is never called,
                            // so the caller receives no result.
                            progressDialog.dismiss();
                            NoticeToast.show(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_error_known")));
                        }
                    }
                });
    }
}
