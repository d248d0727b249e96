/*
 * Has one method, which says whether the given log content is valid.
 */
package cn.m4399.operate;

/**
 * 判断一段日志内容是否有效, 无效的日志会被清理
 */
public interface LogValidator {
    boolean validate(String content);
}
