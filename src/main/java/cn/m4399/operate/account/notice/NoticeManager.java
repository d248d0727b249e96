/*
 * A single process-wide instance that decides when the notice popup appears. A persisted flag, on
 * by default, gates showNotice. showNotice turns the flag off before fetching, so later calls do
 * nothing until setNoticeEnabled(true) is called. A fetched notice is shown in a NoticeDialog.
 * Dismissing it sends closeNotice when its checkbox is ticked, and always calls
 * CouponNotifier.onNoticeClosed.
 */
package cn.m4399.operate.account.notice;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.coupon.CouponNotifier;

public class NoticeManager {
    private static final String NOTICE_ENABLE_KEY = "key_notice_enable";

    private static final NoticeManager INSTANCE = new NoticeManager();

    // Disable constructor.
    private NoticeManager() {}

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return
     *   {@code true} if notice enable; {@code false} otherwise.
     */
    private boolean isNoticeEnabled() {
        return StorageHelper.getBoolean(NOTICE_ENABLE_KEY, true);
    }

    /**
     * API to show the notice.
     */
    public void showNotice() {
        if(!isNoticeEnabled()) return;

        // The flag is cleared before the request rather than after it. A failed fetch therefore
        // also leaves it disabled, and any call that follows this line returns early.
        setNoticeEnabled(false);

        NoticeApi.fetchNotice(new ResultCallback<NoticeApi.NoticeInfo>() {
            @Override
            public void onResult(ApiResult<NoticeApi.NoticeInfo> result) {
                // Only a success shows the dialog. A failure calls CouponNotifier only when its
                // code is 10605, and any other failure ends here without notifying anyone.
                if (result.isSuccess()) {
                    final NoticeApi.NoticeInfo info = result.getData();
                    NoticeDialog dialog = new NoticeDialog(info.title,
                            info.content);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The DialogInterface passed in is the NoticeDialog itself, so the
                            // checkbox is looked up in its layout. info is final so its id is
                            // still reachable here.
                            CheckBox checkBox = (CheckBox) ((NoticeDialog) dialog).findViewById(
                                ResourceUtil.getIdRes("m4399_ope_id_cb_select_not_tip"));
                            if (checkBox.isChecked()) {
                                NoticeApi.closeNotice(info.id);
                            }

                            // 通知通知弹窗关闭事件
                            CouponNotifier.onNoticeClosed();
                        }
                    });
                    dialog.show();
                } else if (result.getCode() == 10605) {

                    // 通知通知弹窗关闭事件
                    CouponNotifier.onNoticeClosed();
                }
            }
        });
    }

    /**
     * Update notice settings to disable or enable.
     * @param enabled
     */
    public void setNoticeEnabled(boolean enabled) {
        StorageHelper.putBoolean(NOTICE_ENABLE_KEY, enabled);
    }
}
