package cn.m4399.operate;

/**
 * 会话的任务提交者
 */
public class TaskSubmitter {
}
