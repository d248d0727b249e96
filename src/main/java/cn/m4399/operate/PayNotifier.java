/*
 * A single static, mutable field that every caller shares without synchronisation.
 */
package cn.m4399.operate;

/**
 * 充值结果通知游戏的监听 (RechargeManager 在打开收银台时设置)
 */
public class PayNotifier {
    public static OperateCenter.OnRechargeFinishedListener listener;
}
