/*
 * Dialog that asks for a phone number before the recharge continues. It prefills the field with a
 * number saved under the REGISTERPHONE preference. Confirm accepts only a trimmed 11-character
 * input starting with "1", stores it through RechargeState.setPhone, notifies the ConfirmListener
 * and closes. Cancel just closes without calling the listener.
 */
package cn.m4399.operate.recharge.ui.fragment.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.RechargeState;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OperateContext;

public class SmsRechargeDialog extends Dialog {

    private ConfirmListener listener;

    public SmsRechargeDialog(Context context, ConfirmListener listener) {
        super(context, ResourceUtil.getStyleRes("m4399ConfirmTheme"));

        this.listener = listener;
        // A tap outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch-down first hides the soft keyboard of the focused view and then dispatches the
        // event as usual, so tapping a button also closes the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutRes("m4399_rec_dialog_wo_h5"));

        final EditText phoneEdt = (EditText) findViewById(ResourceUtil.getIdRes("edt_tel"));

        // The saved number is copied in only when the preference exists; with no saved value the
        // field keeps its layout default.
        if (PreferenceManager.getDefaultSharedPreferences(OperateContext.getInstance().getContext())
                .getString("REGISTERPHONE", null) != null) {
            phoneEdt.setText(PreferenceManager.getDefaultSharedPreferences(OperateContext.getInstance().getContext())
                    .getString("REGISTERPHONE", ""));
        }

        findViewById(ResourceUtil.getIdRes("alert_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run length first. For example, "12345" fails the length check,
                // "21234567890" passes it but fails the leading-1 check, and "12345678901" passes
                // both. Trimming first keeps surrounding spaces out of the 11.
                String tempString = phoneEdt.getEditableText().toString().trim();
                if (tempString.length() != 11) {
                    Toast.makeText(OperateContext.getInstance().getContext(),
                            ResourceUtil.getStringRes("m4399_ope_perfect_info_phone_length_wrong"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!tempString.startsWith("1")) {
                    Toast.makeText(OperateContext.getInstance().getContext(),
                            ResourceUtil.getStringRes("m4399_ope_bind_phone_wrong_format"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone is stored before the listener runs, so the callback can read it from
                // RechargeState; dismissal comes last.
                RechargeState.setPhone(tempString);
                listener.onConfirmed();
                dismiss();
            }
        });
        TextView alertCancel = (TextView) findViewById(ResourceUtil.getIdRes("alert_cancel"));
        alertCancel.setText(ResourceUtil.getStringRes("m4399_ope_cancel"));
        TextView alertSureTx = (TextView) findViewById(ResourceUtil.getIdRes("alert_sure_tv"));
        alertSureTx.setText(ResourceUtil.getStringRes("m4399_ope_activation_sure"));
        alertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Called only after a valid number is stored, never on cancel.
     */
    public interface ConfirmListener {
        public void onConfirmed();
    }

}
