/*
 * Handles calls on a java.lang.reflect.Proxy for a service interface. The proxy's equals, hashCode
 * and toString are answered here from the proxy's identity and the session. Every other call goes
 * through ProxyHandler to the remote invoker.
 */
package cn.m4399.operate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 服务接口代理: Object 的方法在本地处理, 其他方法作为远程调用发出
 */
final class ServiceInvocationHandler implements InvocationHandler {
    private final SdkSession session;
    private final Class<?> service;
    private final ProxyHandler handler;

    ServiceInvocationHandler(SdkSession session, Class<?> service, ProxyHandler handler) {
        this.session = session;
        this.service = service;
        this.handler = handler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            // Proxy sends only equals, hashCode and toString from Object to the handler, so
            // default here is toString.
            switch (method.getName()) {
                case "equals":
                    // Identity equality, which agrees with the identity hash below.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    // toString gives the service interface name, an "@" and the session id.
                    return service.getName() + "@" + session.getSessionId();
            }
        }
        return handler.handle(method, args);
    }
}
