/*
 * The three defaults call one another in a ring, from onResult to onComplete(ApiResult) to
 * onComplete(Result) and back, so whichever one an implementation overrides ends the ring.
 */
package cn.m4399.operate;

/**
 * Receives the result of a request or a flow. Implementations override any one of the three
 * methods; a call to any of them reaches that one.
 */
public interface ResultCallback<T> {

    default void onResult(ApiResult<T> result) {
        onComplete(result);
    }

    default void onComplete(ApiResult<T> result) {
        // The cast picks the Result overload instead of calling this method again.
        onComplete((Result<T>) result);
    }

    @SuppressWarnings("unchecked")
    default void onComplete(Result<T> result) {
        // A plain Result is wrapped in an ApiResult with its data before onResult.
        onResult(result instanceof ApiResult ? (ApiResult<T>) result : new ApiResult<T>(result, result.getData()));
    }
}
