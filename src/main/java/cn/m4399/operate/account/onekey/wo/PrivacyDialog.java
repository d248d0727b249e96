/*
 * A consent dialog whose confirm, and whose two link taps, are supplied by a subclass. onCreate
 * takes its layout from the current provider's UI model and wires cancel to a plain dismiss. It
 * wires confirm to onConfirm followed by dismiss. It then builds a prompt holding two document
 * names, each made clickable through LinkTextHelper. WoLoginActivity shows it when login is tapped
 * without the privacy box ticked, and there onConfirm starts the login.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OneKeyLoginManager;
import cn.m4399.operate.ResourceUtil;

abstract class PrivacyDialog extends Dialog {
    PrivacyDialog(Context context) {
        super(context, ResourceUtil.getStyleRes("CtAuthDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the active provider to be a WoLoginService; with another provider it
        // throws ClassCastException before the layout is set.
        WoLoginService service = (WoLoginService) OneKeyLoginManager.getInstance().getProvider();
        setContentView(service.getUiModel().privacyConfirmDialogLayout());
        findViewById(ResourceUtil.getIdRes("ct_account_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(ResourceUtil.getIdRes("ct_account_dialog_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming counts as consent, so the subclass action runs first and the dialog
                // closes after.
                onConfirm();
                dismiss();
            }
        });

        TextView textView = findViewById(ResourceUtil.getIdRes("ct_account_dialog_privacy"));
        LinkTextHelper helper = new LinkTextHelper(textView);
        String link1 = ResourceUtil.getStringValue(ResourceUtil.getStringRes("unicom_link_privacy_name"));
        String link2 = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_quick_auth_agreement"));
        // Both names are substituted into the prompt, so LinkTextHelper can later find each of
        // them in the formatted text and make it clickable.
        String privacyPrompt = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("al_two_formatter_privacy_prompt"), link1, link2);
        helper.setLinkText(
                privacyPrompt,
                LinkTextHelper.createLink(link1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpenUnicomPrivacy();
                    }
                }),
                LinkTextHelper.createLink(link2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpenQuickAuthAgreement();
                    }
                })
        );
    }

    /**
     * Called only from the confirm button, never from cancel.
     */
    abstract void onConfirm();

    abstract void onOpenUnicomPrivacy();

    abstract void onOpenQuickAuthAgreement();
}
