/*
 * Sends two asynchronous requests that use the current session's login state. The first is a GET
 * for complaint information, built from the game key and state; the second is a POST for a game
 * URL with state, type and device id. Both report through a ResultCallback of RedDotResponse.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class ServerApi {
    public static final String GAME_URL_API = "https://m.sdk-api.example/openapiv2/game-geturl.html";

    private static final String COMPLAINT_INFO_URL_FORMAT = "https://m.sdk-api.example/openapiv2/complaint-newinformation.html?gamekey=%s&state=%s";

    public static final String COMPLAINT_LIST_KEY = "complaintList";

    public void requestComplaintInfo(final ResultCallback<RedDotResponse> callback) {
        // Pipe characters in the formatted URL become %7C; every other character of the game key
        // and state is inserted as it is.
        RequestBuilder.get()
                .setUrl(String.format(COMPLAINT_INFO_URL_FORMAT,
                        OperateCenter.getInstance().getConfig().getGameKey(),
                        getSession().getLoginResult().state
                ).replace("|", "%7C"))
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                        // Only a successful result with code 200 reaches the caller unchanged;
                        // anything else is replaced by a new ERROR result, so the original code
                        // does not reach the caller.
                        if(result.isSuccess() && result.getCode() == 200) {
                            // post complaint info
                            callback.onResult(result);
                        } else {
                            callback.onResult(new ApiResult<RedDotResponse>(ApiResult.ERROR));
                        }
                    }
                });
    }

    public void requestGameUrl(String type, final ResultCallback<RedDotResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("state", getSession().getLoginResult().state);
        params.put("type", type);
        params.put("device", getSession().getDeviceId());

        RequestBuilder.post()
                .setUrl(GAME_URL_API)
                .addBodyParams(params)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                        // The game URL result is passed on unchanged, whether it succeeded or
                        // failed.
                        callback.onResult(result);
                    }
                });
    }

    private OperateContext getSession() {
        return OperateContext.getInstance();
    }
}
