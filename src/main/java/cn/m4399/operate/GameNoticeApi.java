/*
 * Posts the player's login state and the game key to the notice endpoint. The callback receives
 * either the parsed response or a plain failure.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * The game box's announcement for this game, shown beside the ball: time (its key), title,
 * content and the page it links to. Only code 200 carries one.
 */
class GameNoticeApi {
    private static final String NOTICE_URL = "https://m.api.example/openapiv2/game-notice.html";

    void requestNotice(final ResultCallback<RedDotResponse> callback) {
        RequestBuilder.post().setUrl(NOTICE_URL)
                .addBodyParam("state", OperateContext.getInstance().getLoginResult().state)
                .addBodyParam("gamekey", OperateCenter.getInstance().getConfig().getGameKey())
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                        // A successful transport with any code other than 200 becomes a failure
                        // result, so callers only need to check isSuccess.
                        callback.onResult(result.isSuccess() && result.getCode() == 200
                                ? result : new ApiResult<RedDotResponse>(ApiResult.FAILURE));
                    }
                });
    }
}
