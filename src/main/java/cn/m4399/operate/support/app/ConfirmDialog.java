/*
 * Confirmation dialog that forces the confirm layout onto its builder and shows an optional
 * scrollable message above the ActionDialog buttons. The message is stored after the base
 * constructors return and is read in bindContent during onCreate.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewStub;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

public class ConfirmDialog extends ActionDialog {

    private CharSequence message;

    public ConfirmDialog(Activity context,
                         AbsDialog.DialogBuilder builder) {
        // setLayout changes the caller's builder and returns that same builder, so a builder
        // reused later keeps this layout.
        super(context, builder
                .setLayout(ResourceUtil
                        .getLayoutRes("m4399_ope_support_dialog_confirm_layout")));
    }

    public ConfirmDialog(Activity context,
                         AbsDialog.DialogBuilder builder, CharSequence msg) {
        this(context, builder);
        message = msg;
    }

    public ConfirmDialog(Activity context,
                         AbsDialog.DialogBuilder builder, int msgRes) {
        this(context, builder);
        // The string is resolved immediately, so later changes to the context's configuration do
        // not affect it.
        message = context.getString(msgRes);
    }

    @Override
    protected void bindContent() {
        // A null or empty message leaves the stub uninflated, so no message area appears;
        // ScrollingMovementMethod lets long text scroll within the TextView's bounds.
        if (!TextUtils.isEmpty(message)) {
            ViewStub stub = findViewById(ResourceUtil
                    .getIdRes("m4399_component_stub_msg_view"));
            stub.inflate();
            TextView tv = findViewById(ResourceUtil
                    .getIdRes("m4399_component_tv_message"));
            tv.setMovementMethod(new ScrollingMovementMethod());
            tv.setText(message);
        }
    }
}
