/*
 * Shows a notice title and an HTML message in a dialog that cannot be cancelled, and opens the
 * message's links through UrlLinkMovement. The constructor only stores the two strings. initViews
 * makes the close button dismiss the dialog and applies the width, and bindContent fills the title
 * and message views.
 */
package cn.m4399.operate.account.notice;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.support.app.AbsDialog;

public class NoticeDialog extends AbsDialog {
    private String title;
    private String message;

    public NoticeDialog(String title, String message) {
        super(OperateContext.getInstance().getContext(), new DialogBuilder().setWidth(
            ResourceUtil.getDimenRes("m4399_dialog_width_medium")).setLayout(
            ResourceUtil.getLayoutRes("m4399_ope_notice_main")).setCancelable(
            false));
        this.title = title;
        this.message = message;
    }

    @Override
    protected void initViews() {
        setCancelable(params.cancelable);
        setClickListener(ResourceUtil.getIdRes("m4399_ope_id_base_dialog_iv_close"),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        applyWidth();
    }

    @Override
    protected void bindContent() {
        // html message.
        if (TextUtil.isNotEmpty(message)) {
            // HTML rendering collapses raw line breaks, so each CRLF is turned into <br/> first. A
            // lone \n is left unchanged by this replace.
            message = message.replace("\r\n", "<br/>");
            setText(ResourceUtil.getIdRes("m4399_ope_id_tv_message"),
                TextUtil.fromHtml(message));

            // Enable click event.
            ((TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_message")))
                    .setMovementMethod(new UrlLinkMovement());
        }

        // Runs even when the message is empty, so the title is always set.
        setTitle(title);
    }
}
