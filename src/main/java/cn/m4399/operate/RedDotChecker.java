/*
 * Asks the server for the latest complaint info and compares its id with the read state stored on
 * the device.
 */
package cn.m4399.operate;

/**
 * Whether the ball gets its red dot: a feedback reply the player has not opened yet.
 */
class RedDotChecker {

    void checkRedDot(final ResultCallback<Void> callback) {
        new ServerApi().requestComplaintInfo(new ResultCallback<RedDotResponse>() {
            @Override
            public void onResult(ApiResult<RedDotResponse> result) {
                // Unread only when the request succeeded and the stored state does not match the
                // returned id; a failed request counts as nothing to show.
                boolean unread = result.isSuccess()
                        && !new ReadStateStore().isNewMsgMatch(result.getData().getJson().optString("id"));
                // SUCCESS here means show the dot and FAILURE means hide it; no data is passed on.
                callback.onResult(unread ? new ApiResult<Void>(ApiResult.SUCCESS) : new ApiResult<Void>(ApiResult.FAILURE));
            }
        });
    }
}
