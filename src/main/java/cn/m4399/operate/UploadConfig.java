package cn.m4399.operate;

/**
 * 设备数据上报的配置
 */
public class UploadConfig {
}
