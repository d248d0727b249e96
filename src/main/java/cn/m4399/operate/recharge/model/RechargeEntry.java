package cn.m4399.operate.recharge.model;

/**
 * 充值入口参数: 游戏从哪个入口打开充值中心
 */
public class RechargeEntry {
}
