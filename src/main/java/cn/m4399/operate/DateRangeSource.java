/*
 * Reads the stored validity range, or "" when none was saved; the context argument is not used.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 有效期范围 "开始日期&结束日期" (yyyy-MM-dd), 取自设置 key_valid_date_range; 没有时为空串
 */
final class DateRangeSource {

    static String getRange(Context context) {
        return StorageHelper.getString("key_valid_date_range", "");
    }
}
