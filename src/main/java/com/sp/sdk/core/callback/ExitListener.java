package com.sp.sdk.core.callback;

/**
 * 退出回调
 */
public abstract class ExitListener {
    /**
     * @param code 1 退出游戏, 404 继续游戏
     * @param msg  信息
     */
    public abstract void onExit(int code, String msg);
}
