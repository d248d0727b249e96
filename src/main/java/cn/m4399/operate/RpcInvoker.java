/*
 * Executes one remote call per invoke on the calling thread. It takes the operation from the
 * method's ApiMethod value, numbers the call from a shared counter, encodes the params with
 * RpcRequestEncoder, sends them through RpcTransport with the factory's handler, and decodes the
 * reply against the method's generic return type. The result passes through a per-thread holder,
 * so callers on different threads do not see each other's values.
 */
package cn.m4399.operate;

import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RPC解析执行起点
 */
public final class RpcInvoker {
    /** 当前线程的调用结果 */
    private static final ThreadLocal<Object> RESULT_HOLDER = new ThreadLocal<>();

    // 当前线程的附加参数
    private static final ThreadLocal<Map<String, Object>> ATTACHMENTS = new ThreadLocal<>();

    private ServiceProxyFactory config;

    /** 请求Id生成 */
    private AtomicInteger sequence;

    /** 状态标识 */
    private byte state = 0;

    public RpcInvoker(ServiceProxyFactory config) {
        this.config = config;
        this.sequence = new AtomicInteger();
    }

    /**
     * 执行远程调用，对方法级的同步阻塞，方法完成之前，当前调用线程被阻塞
     *
     * @param method 接口方法，此处仅识别具体调用方法，不代表方法逻辑将在接口层被执行
     * @param params 业务参数
     * @return 服务端返回数据
     */
    public final Object invoke(Method method, Object[] params) {
        // Refuses the Android main thread; a thread without a looper passes this check.
        if (Looper.myLooper() != null && ((Looper.myLooper() == Looper.getMainLooper()))) {
            throw new IllegalThreadStateException("can't in main thread call rpc .");
        }
        ApiMethod methodInfo = method.getAnnotation(ApiMethod.class);
        boolean isService = method.getAnnotation(RuntimeMethodMarker.class) != null;
        Type returnType = method.getGenericReturnType();
        method.getAnnotations();

        // Both thread-locals are reset first so nothing from an earlier call on this thread
        // carries into this one.
        RESULT_HOLDER.set(null);
        ATTACHMENTS.set(null);

        // 1.必须声明 OperationType
        if (methodInfo == null) {
            throw new IllegalStateException("OperationType must be set.");
        }

        String mode = methodInfo.value();
        // Ids start at 1 and rise by one per call across all threads that share this invoker,
        // including calls that later fail.
        int id = sequence.incrementAndGet();

        try {
            // 2.执行调用
            if (this.state == 0) {
                RpcEncoder rpcEncoder = new RpcRequestEncoder(id, mode, params);
                if (ATTACHMENTS.get() != null) {
                    rpcEncoder.set(ATTACHMENTS.get());
                }
                byte[] requestDate = rpcEncoder.toBytes();
                byte[] vec =
                        (byte[]) new RpcTransport(config.getHandler(), method, id, mode, requestDate, isService)
                                .execute();

                ATTACHMENTS.set(null);

                // 解析服务端数据
                Object result = new RpcResponseDecoder(returnType, vec).decode();

                // Nothing is stored for void methods, so invoke returns null for them.
                if (returnType != void.class) {
                    RESULT_HOLDER.set(result);
                }
            }
        } catch (RpcException exp) {
            // 记录出错的 OperationType
            exp.setDetail(mode);
            // The exception is tagged with the operation name before it is rethrown; other
            // exception types pass through without a tag.
            throw exp;
        }

        return RESULT_HOLDER.get();
    }
}
