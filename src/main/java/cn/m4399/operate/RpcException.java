/*
 * Carries an integer code and message from a remote call. A null code is stored as 0, and the
 * message passed to super is built from both parts.
 */
package cn.m4399.operate;

/**
 * Exception of rpc.
 */
public class RpcException extends RuntimeException {
    private static final long SERIAL_ID = -2875437994101380406L;
    private int code;
    private String msg;
    private String detail;

    public RpcException(Integer code, String msg) {
        super(buildMessage(code, msg));
        this.code = code == null ? 0 : code;
        this.msg = msg;
    }

    /**
     * Same as the two-argument form, with the cause kept for the stack trace.
     */
    public RpcException(Integer code, String msg, Throwable cause) {
        super(buildMessage(code, msg), cause);
        this.code = code == null ? 0 : code;
        this.msg = msg;
    }

    /**
     * msg stays null. The exception message comes from the cause.
     */
    public RpcException(Integer code, Throwable cause) {
        super(cause);
        this.code = code == null ? 0 : code;
    }

    public RpcException(String msg) {
        super(msg);
        code = 0;
        this.msg = msg;
    }

    /**
     * For example, code 500 with msg "timeout" gives "RPCException: [500] : timeout". A null code
     * leaves out the bracket part, and a null msg leaves the text after " : " empty.
     */
    private static String buildMessage(Integer code, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("RPCException: ");
        if (code != null) {
            sb.append("[").append(code).append("]");
        }
        sb.append(" : ");
        if (msg != null) {
            sb.append(msg);
        }

        return sb.toString();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null unless setDetail was called; no constructor sets it.
     */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
