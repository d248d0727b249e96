package cn.m4399.operate;

/**
 * 远程调用请求的主体
 */
public class RpcBody {
}
