/*
 * Wraps Result for the SDK's callbacks. It adds short accessors (code, data, message), the shared
 * result templates and a check for cancelled logins. Every constructor only forwards to the
 * matching Result constructor.
 */
package cn.m4399.operate;

/**
 * The result that requests and flows hand to a ResultCallback: a Result with short accessors and
 * the shared result templates.
 */
public class ApiResult<Data> extends Result<Data> {
    /**
     * The templates are single shared instances, so every caller that uses SUCCESS gets this same
     * object.
     */
    public static final transient ApiResult<Void> SUCCESS = new ApiResult<>(CODE_0, true, "success");
    public static final transient ApiResult<Void> FAILED = new ApiResult<>(CODE_3, false, "failed");
    /**
     * FAILURE is the same instance as FAILED, not a copy, so either name compares equal by
     * reference.
     */
    public static final transient ApiResult<Void> FAILURE = FAILED;
    public static final transient ApiResult<Void> ERROR = new ApiResult<>(CODE_4, false, "error");
    public static final transient ApiResult<Void> BAD_PARAM = new ApiResult<>(CODE_2, false, "bad param");
    /**
     * The code of a login that the user cancelled.
     */
    static final int CODE_CANCELLED = 18;

    public ApiResult(int code, boolean success, String message) {
        super(code, success, message);
    }

    public ApiResult(long code, boolean success, String message) {
        super(code, success, message);
    }

    public ApiResult(Result<?> result) {
        super(result);
    }

    public ApiResult(Result<?> result, Data data) {
        super(result, data);
    }

    /**
     * These overloads pass an int id on to Result in place of a message string.
     */
    public ApiResult(int code, boolean success, int id) {
        super(code, success, id);
    }

    public ApiResult(long code, boolean success, int id) {
        super(code, success, id);
    }

    public ApiResult(int code, boolean success, String message, Data data) {
        super(code, success, message, data);
    }

    public ApiResult(long code, boolean success, String message, Data data) {
        super(code, success, message, data);
    }

    public ApiResult(int code, boolean success, int id, Data data) {
        super(code, success, id, data);
    }

    public int code() {
        return getCode();
    }

    public Data data() {
        return getData();
    }

    public String message() {
        return getMessage();
    }

    /**
     * Returns true only when the code equals CODE_CANCELLED (18); every other code, success or
     * failure, gives false.
     */
    public boolean isCancelled() {
        return getCode() == CODE_CANCELLED;
    }
}
