/*
 * Contract with one operation, request, which returns its answer as a String.
 */
package cn.m4399.operate;

/**
 * 远程校验服务
 */
public interface LoginService {
    String request();
}
