package cn.m4399.operate;

import java.lang.reflect.Proxy;

/**
 * Factory that creates the proxy bind to the interface.
 */
public final class ServiceProxyFactory {
    private SdkSession handler;
    private ProxyHandler proxyHandler;

    /**
     * The proxy handler is built once here and shared by every proxy this factory creates.
     */
    public ServiceProxyFactory(final SdkSession handler) {
        this.handler = handler;
        this.proxyHandler = new ProxyHandler(this);
    }

    /**
     * @return The handler that invoke services.
     */
    public final SdkSession getHandler() {
        return this.handler;
    }

    /**
     * Create a proxy for interface.
     *
     * @param clazz The class to proxy
     * @param <T>   The type of interface
     * @return The proxy of interface
     */
    public final <T> T create(Class<T> clazz) {
        // An unchecked cast. clazz must be an interface, or Proxy throws IllegalArgumentException.
        return (T) Proxy.newProxyInstance(
                clazz.getClassLoader(),
                new Class[]{clazz},
                new ServiceInvocationHandler(
                        handler,
                        clazz,
                        proxyHandler));
    }
}
