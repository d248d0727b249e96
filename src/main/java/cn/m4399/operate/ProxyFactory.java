/*
 * Creates each requested service through a ServiceProxyFactory built over a new AccountHolder,
 * which wraps this factory and the given HttpResult; a context is kept as well.
 */
package cn.m4399.operate;

import android.content.Context;

public final class ProxyFactory extends ServiceFactory {
    Context context;

    public ProxyFactory(Context context) {
        this.context = context;
    }

    @Override public final <T> T create(Class<T> service, HttpResult http) {
        return new ServiceProxyFactory(new AccountHolder(this, http)).create(service);
    }
}
