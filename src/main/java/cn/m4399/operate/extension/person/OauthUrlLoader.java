/*
 * Fetches a page URL of a given type from the oauth endpoint and checks that it answers, falling
 * back to a backup URL. requestUrlWithLoading wraps the fetch in a progress dialog. It hands only
 * successful results to the caller; a failure shows a no-network toast instead. requestOauthUrl
 * posts device info, login state, type and a top bar flag. It then calls verifyUrl with GET, first
 * on the main URL and then on the backup URL. The first URL that answers well is passed on as the
 * result data.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResultParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OauthUrlLoader {
  /**
   * Not final, so any code can point later requests at another endpoint.
   */
  public static String oauthUrl = "https://m.sdk-api.example/openapiv2/oauth-geturl.html";

  public static void requestUrlWithLoading(final Activity ownerActivity, String type, final ResultCallback<String> callback) {
    // When the activity is not alive, this returns without a loading dialog and without ever
    // calling the callback.
    if (!ActivityStateHelper.isAlive(ownerActivity)) {
      return;
    }

    final ProgressDialog loading = new ProgressDialog(ownerActivity, ResourceUtil.getStringRes("m4399_ope_loading"));
    loading.show();
    requestOauthUrl(type, new ResultCallback<String>() {

      @Override
      public void onComplete(ApiResult<String> r) {
        // Guarded so an already closed loading dialog is not dismissed a second time.
        if (loading.isShowing()) {
          loading.dismiss();
        }
        // The caller's callback runs only on success; on any failure the user sees a toast and the
        // caller hears nothing.
        if (r.isSuccess()) {
          callback.onComplete(r);
        } else {
          NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_no_network"));
        }
      }
    });
  }

  private static void requestOauthUrl(String type, final ResultCallback<String> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("device", OperateContext.getInstance().getDeviceInfo());
    // Reads the state field of the current login result, so a null login result here would throw a
    // NullPointerException.
    params.put("state", OperateContext.getInstance().getLoginResult().state);
    params.put("type", type);
    params.put("top_bar", "1");

    RequestBuilder.post()
        .setUrl(oauthUrl)
        .addBodyParams(params)
        .executeAsync(UrlResponse.class, new ResultCallback<UrlResponse>() {
          @Override
          public void onComplete(final ApiResult<UrlResponse> result) {
            if (result.isSuccess()) {
              // Both URLs are read up front, because the nested callbacks need them after this
              // response is gone.
              final String urlMain = result.getData().url;
              final String urlBackup = result.getData().backupUrl;

              // try the main url first, then fall back to the backup url
              verifyUrl(urlMain, new ResultCallback<Void>() {
                @Override
                public void onComplete(ApiResult<Void> res) {
                  if (res.isSuccess()) {
                    // A success result is built with code 100 and an empty message; its data is
                    // the URL that answered.
                    callback.onComplete(new ApiResult<String>(100, true, "", urlMain));
                  } else {
                    verifyUrl(urlBackup, new ResultCallback<Void>() {
                      @Override
                      public void onComplete(ApiResult<Void> res) {
                        if (res.isSuccess()) {
                          callback.onComplete(new ApiResult<String>(100, true, "", urlBackup));
                        } else {
                          // When both checks fail, only the backup URL's failure is passed on; the
                          // main URL's error is dropped.
                          callback.onComplete(new ApiResult<String>(res));
                        }
                      }
                    });
                  }
                }
              });
            } else {
              // A failed URL request is copied into a String result, so the caller sees its
              // failure status.
              callback.onComplete(new ApiResult<String>(result));
            }
          }
        });
  }

  /**
   * The reply is parsed as a RedDotResponse only to decide success; the parsed body is discarded
   * and only the outcome is passed on.
   */
  private static void verifyUrl(String url, final ResultCallback<Void> callback) {
    RequestBuilder.get()
        .setUrl(url)
        .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
          @Override
          public void onComplete(ApiResult<RedDotResponse> result) {
            callback.onComplete(new ApiResult<Void>(result));
          }
        });
  }

  public static class UrlResponse implements ResultParser {
    String url;
    String backupUrl;

    @Override
    public void parse(JSONObject response) {
      // optString gives an empty string when a key is missing, so an absent URL becomes "" and is
      // still sent to verifyUrl.
      url = response.optString("url");
      backupUrl = response.optString("url_backup");
    }

    @Override
    public boolean isSuccess(int state, JSONObject response) {
      // Counts as success only when state is 200 and a JSON body was present.
      return state == 200 && null != response;
    }
  }
}
