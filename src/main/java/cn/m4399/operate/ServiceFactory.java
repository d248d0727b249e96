/*
 * Subclasses return an implementation of the given service interface, with the HttpResult passed
 * along.
 */
package cn.m4399.operate;

/**
 * 按接口创建远程服务的代理
 */
public abstract class ServiceFactory {
    public abstract <T> T create(Class<T> service, HttpResult http);
}
