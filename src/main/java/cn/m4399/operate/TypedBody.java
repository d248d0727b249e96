package cn.m4399.operate;

/**
 * 带类型的数据
 */
public interface TypedBody {
}
