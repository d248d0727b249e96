/*
 * Bundles what one request needs: the RpcBody, a type, a path and the raw HTTP body bytes. The
 * token and the start and end times are filled in after construction.
 */
package cn.m4399.operate;

/**
 * 网络请求对象
 */
public final class RpcRequest extends Response {

    private RpcBody body;
    private String token;

    private int type;

    private String path;
    private long startTime, endTime;

    public RpcRequest(RpcBody body, int type, String path, byte[] httpBody) {
        super();
        this.body = body;
        this.type = type;
        this.path = path;
        // content is a field inherited from Response. The byte array is stored as passed.
        this.content = httpBody;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final RpcBody getBody() {
        return this.body;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The given JSON string is stored as the token unchanged.
     */
    public final void setToken(String jsonString) {
        token = jsonString;
    }
}
