/*
 * Hands each proxied method call to one RpcInvoker built from the factory and returns whatever the
 * invoker returns.
 */
package cn.m4399.operate;

import java.lang.reflect.Method;

/**
 * 代理方法的调用交给 RpcInvoker 发出
 */
final class ProxyHandler {
    private final RpcInvoker invoker;

    ProxyHandler(ServiceProxyFactory factory) {
        invoker = new RpcInvoker(factory);
    }

    Object handle(Method method, Object[] args) {
        return invoker.invoke(method, args);
    }
}
