/*
 * Callbacks for loading recharge records: work in progress, a refresh with its record count, and
 * each record as it is added.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.PayRequest;

/**
 * 充值记录的读取进度
 */
public interface RecordListener {
    void onProgress();

    void onRefreshed(int count);

    void onRecordAdded(PayRequest record);
}
