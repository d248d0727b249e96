package cn.m4399.operate;

import java.io.Serializable;

/**
 * 账号信息类的基类
 */
public abstract class BaseInfo implements Serializable {
}
