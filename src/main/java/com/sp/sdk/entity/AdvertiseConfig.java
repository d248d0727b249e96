package com.sp.sdk.entity;

/**
 * 广告配置, 由 ADVERTISE_CONFIG 返回的 config 解析
 */
public class AdvertiseConfig {
}
