/*
 * Numeric result codes held as long constants; SUCCESS and OK share 0, and the first three are
 * package-private.
 */
package cn.m4399.operate;

public class ResultCodes {

    static final long ERROR_INVALID_ACTIVITY = 1;

    static final long ERROR_INVALID_LISTENER = 2;

    static final long ERROR_INVALID_NEGOTIATION = 4;

    public static final long SUCCESS = 0;

    public static final long OK = 0;

    public static final long FAILED = 3;

    /**
     * The only negative code in the class.
     */
    public static final long ERROR_OVER_LIMIT = -10008;

    public static final long ERROR_ABNORMAL_RESPONSE = 80101;

    public static final long ERROR_NOT_INITED = 80103;
    public static final long ERROR_NOT_PRE_LOGIN = 80104;

    public static final long ERROR_MULTI_USER = 100001;

    public static final long ERROR_OBJECT_DEAD = 100002;

}
