/*
 * Shows a dialog for typing a verification code next to a code image. Callers attach listeners for
 * the image and the confirm button, push in a new image bitmap, and read or clear the typed text,
 * while the cancel button dismisses the dialog by itself. Each setter looks up its view by
 * resource name when it runs, so it only finds views because the constructor has already set the
 * layout.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

public class FtnnIDCodeDialog extends Dialog {

    private EditText editText;

    public FtnnIDCodeDialog(Context context) {

        super(context, ResourceUtil.getStyleRes("m4399ConfirmTheme"));

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(ResourceUtil.getLayoutRes("m4399_rec_dialog_request_verify"));
        setCanceledOnTouchOutside(false);

        setupCancelButton();

        editText = (EditText) findViewById(ResourceUtil.getIdRes("id_edittext"));
        // These calls come after the earlier setCanceledOnTouchOutside(false), so in the end a
        // back press or a touch outside closes the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void setupCancelButton() {
        TextView cancelTv = (TextView) findViewById(ResourceUtil.getIdRes("alert_cancel"));
        cancelTv.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_cancel")));
        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setCodeClickListener(View.OnClickListener listener) {
        ImageView imageView = (ImageView) findViewById(ResourceUtil.getIdRes("id_code"));
        if (imageView != null) {
            imageView.setOnClickListener(listener);
        }
    }

    public void setOkClickListener(View.OnClickListener listener) {
        LinearLayout button = (LinearLayout) findViewById(ResourceUtil.getIdRes("alert_sure"));
        TextView okView = (TextView) findViewById(ResourceUtil.getIdRes("alert_sure_tv"));
        okView.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_ok")));
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * A null bitmap is ignored, and the image already shown stays.
     */
    public void setCodeImage(Bitmap bmp) {
        ImageView imageView = (ImageView) findViewById(ResourceUtil.getIdRes("id_code"));
        if (bmp == null || imageView == null) {
            return;
        }
        imageView.setImageBitmap(bmp);
    }

    /**
     * Returns the text exactly as typed, without trimming, from the field found in the
     * constructor.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    public void clearInput() {
        editText.setText("");
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, and does nothing if the layout has no message view.
     */
    public void setMessageVisibility(int visibility) {
        TextView view = (TextView) findViewById(ResourceUtil.getIdRes("id_message"));
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
