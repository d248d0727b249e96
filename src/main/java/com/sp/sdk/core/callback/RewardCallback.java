/*
 * Delivers the parsed red packet configuration, a RepackBean, to the caller.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.RepackBean;

/**
 * 红包配置回调
 */
public abstract class RewardCallback {
    public abstract void onResult(RepackBean repackBean);
}
