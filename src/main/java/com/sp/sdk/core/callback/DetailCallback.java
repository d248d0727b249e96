/*
 * Delivers the parsed red packet detail bean to the caller once loaded.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.RepackDetailedBean;

/**
 * 红包明细回调
 */
public abstract class DetailCallback {
    public abstract void onResult(RepackDetailedBean repackDetailedBean);
}
