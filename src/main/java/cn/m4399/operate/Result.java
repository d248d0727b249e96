/*
 * Outcome value holding a code, a success flag and a message, with an optional data payload, all
 * set only by constructors. Codes come as int or long, and a long is narrowed by an int cast. The
 * message comes as text or as a string resource id that ResourceUtil resolves during construction.
 * SUCCESS and FAILED are shared instances with codes 0 and 3 and no data.
 */
package cn.m4399.operate;

import java.io.Serializable;

public class Result<Data> implements Serializable {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_100 = 100;
    public static final int CODE_180 = 180;
    public static final int CODE_181 = 181;
    public static final int CODE_182 = 182;
    public static final int CODE_183 = 183;
    public static final int CODE_184 = 184;
    public static final int CODE_185 = 185;
    public static final int CODE_186 = 186;
    public static final int CODE_187 = 187;
    public static final int CODE_188 = 188;
    public static final transient Result<Void> SUCCESS = new Result<>(CODE_0, true, "success");
    public static final transient Result<Void> FAILED = new Result<>(CODE_3, false, "failed");

    private final int code;
    private final String message;
    private final boolean success;
    /**
     * Transient, so serialization keeps only code, message and flag; a deserialized Result has
     * null data.
     */
    private transient Data data;

    public Result(int code, boolean success, String message) {
        this.code = code;
        this.message = message;
        this.success = success;
    }

    /**
     * The cast keeps only the low 32 bits, so out-of-range values wrap: 4294967297L becomes 1.
     */
    public Result(long code, boolean success, String message) {
        this((int) code, success, message);
    }

    /**
     * Copies code, message and flag but not data; data stays null unless the two-argument
     * constructor below sets it.
     */
    public Result(Result<?> result) {
        this.code = result.code;
        this.message = result.message;
        this.success = result.success;
    }

    public Result(Result<?> result, Data data) {
        this(result);
        this.data = data;
    }

    public Result(int code, boolean success, int id) {
        this(code, success, ResourceUtil.getStringValue(id));
    }

    public Result(long code, boolean success, int id) {
        this((int) code, success, ResourceUtil.getStringValue(id));
    }

    public Result(int code, boolean success, String message, Data data) {
        this(code, success, message);
        this.data = data;
    }

    public Result(long code, boolean success, String message, Data data) {
        this((int) code, success, message, data);
    }

    public Result(int code, boolean success, int id, Data data) {
        this(code, success, id);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public final Data getData() {
        return data;
    }

    public boolean isRetryable() {
        // Inclusive range: 181 and 188 are retryable, 180 and 189 are not.
        return code >= CODE_181 && code <= CODE_188;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "Result{"
                + "mCode="
                + code
                + ", mMessage='"
                + message
                + '\''
                + ", mSuccess="
                + success
                + ", mData="
                + data
                + '}';
    }
}
