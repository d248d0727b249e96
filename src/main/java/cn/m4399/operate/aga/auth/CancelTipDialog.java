/*
 * Shows the server's cancel-warning title, text and one button; the back key and the button both
 * cancel it, so the OnCancelListener set by its owner handles either route alike.
 */
package cn.m4399.operate.aga.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.identity.anti.AlignTextView;

class CancelTipDialog extends Dialog {
    private NameAuthTipRequest.CancelTipResult tips;

    CancelTipDialog(Context context, NameAuthTipRequest.CancelTipResult tips) {
        super(context, ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base"));
        this.tips = tips;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up so the base dialog never handles it, and
        // cancel runs only on up, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.cancel();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceStateBundle) {
        super.onCreate(savedInstanceStateBundle);
        // Outside touches do not close it, leaving back, the button or an owner-attached control
        // as the ways out.
        setCanceledOnTouchOutside(false);

        // tips is first read here, when the dialog is shown, so it and its okButton must be
        // non-null by then.
        setContentView(ResourceUtil.getLayoutRes("m4399_ope_name_auth_cancel"));

        ((AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_atv_title")))
                .setRichText(tips.title, ResourceUtil.getColorRes("m4399_rec_color_black_333333"), 6, 16);

        ((AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_atv_content")))
                .setRichText(tips.cancelTip, ResourceUtil.getColorRes("m4399_ope_bind_label_gray"), 3, 14);

        TextView confirmButton = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_write"));
        confirmButton.setText(tips.okButton.name);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel rather than dismiss, so the cancel listener fires just as for the back
                // key.
                CancelTipDialog.this.cancel();
            }
        });


    }


}
