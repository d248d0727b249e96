/*
 * Drives an order confirmation page where the user enters a phone number, requests an SMS captcha
 * and submits it to pay. initData builds the pay provider for the channel, casts it to the captcha
 * presenter and registers this fragment as its CaptchaCallback. onCreateView inflates the layout
 * and looks up the captcha field, then initView wires the widgets. The get-captcha button starts
 * the recharge through the presenter, and the confirm action sends the typed captcha for
 * validation. The presenter reports back through the callback methods, which show or dismiss a
 * progress dialog and adjust the inputs.
 */
package cn.m4399.operate.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.RechargeState;
import cn.m4399.operate.SdkContext;

import cn.m4399.operate.PayerFactory;
import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.RechargeCaptchaPresenter;

import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.operate.recharge.ui.widget.TimedEnabledButton;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.FragmentHost;

/**
 * Order confirm page that pays with an SMS captcha.
 */
public class WoCfmFragment extends TypeFragment implements CaptchaCallback, FragmentHost {
    /**
     * Same object as the channel's pay provider, set in initData; onConfirm returns early while it
     * is null.
     */
    private RechargeCaptchaPresenter presenter;

    private EditText phoneEdit;
    private EditText captchaEdit;
    private Button getCaptchaButton;
    private TimedEnabledButton gotoPayButton;
    /**
     * Holds only the most recently shown dialog: each sending or verifying callback replaces it,
     * and the failure callbacks dismiss whichever one it refers to.
     */
    private ProgressDialog progressDialog;

    /**
     * Required phone length: exactly 11 characters enables the get-captcha button, fewer disables
     * it, and more is trimmed back.
     */
    private final int maxPhoneLength = 11;

    /**
     * Depends on captchaEdit having been found in onCreateView before initView calls this, since
     * the captcha watcher at the end is attached to it.
     */
    private void bindViews() {
        phoneEdit = (EditText) findView(ResourceUtil.getIdRes("edt_tel"));
        getCaptchaButton = (Button) findView(ResourceUtil.getIdRes("btn_get_captcha"));
        getCaptchaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stores the typed phone in the SDK context before handing the order and this
                // fragment, as FragmentHost, to the presenter.
                String phone = phoneEdit.getEditableText().toString();
                SdkContext.getInstance().setPhone(phone);

                presenter.startRecharge(order, WoCfmFragment.this);
            }

        });

        // A phone saved by onValidateFailed is restored with the cursor at its end, and the button
        // is enabled without the length check the watcher applies.
        String savedPhone = RechargeState.getPhone();
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneEdit.setText(savedPhone);
            phoneEdit.setSelection(savedPhone.length());
            getCaptchaButton.setEnabled(true);
        }

        if (phoneEdit != null) {

            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (getCaptchaButton != null) {
                        if (editable.length() == maxPhoneLength) {
                            getCaptchaButton.setEnabled(true);
                        } else if (editable.length() > maxPhoneLength) {
                            // Example: typing a twelfth digit gives length 12, so the character
                            // before the cursor is deleted; that edit fires this watcher again
                            // with length 11, which enables the button.
                            int i = phoneEdit.getSelectionStart();
                            editable.delete(i - 1, i);
                            Toast.makeText(
                                    getActivity(),
                                    ResourceUtil.getStringValue(ResourceUtil.getStringRes(
                                            "m4399_rec_sms_tel_num_over_length")),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            getCaptchaButton.setEnabled(false);
                        }
                    }

                }
            });

        }

        gotoPayButton = (TimedEnabledButton) findView(ResourceUtil.getIdRes("goto_pay"));
        // Pay stays disabled until the captcha field holds at least one character.
        gotoPayButton.setPayEnabled(false);

        captchaEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (gotoPayButton != null) {
                    gotoPayButton.setPayEnabled(editable.length() > 0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // channelId is assigned inside the call, so the config and the pay provider below are
        // built for the same channel.
        channelConfig = ChannelManager.getConfig(channelId = getChannelId());
        payProvider = PayerFactory.create(getActivity(), channelId);
        // The cast assumes the factory returns an RechargeCaptchaPresenter for this channel and throws
        // ClassCastException otherwise.
        presenter = (RechargeCaptchaPresenter) payProvider;
        presenter.setConfirmView((CaptchaCallback) this);
        payMode = channelConfig.payType;
        // The page works on a clone of the shared order, whose amount and subject may then be
        // overridden from the fragment arguments.
        order = Order.getInstance().clone();

        try {
            // With no arguments, getArguments returns null and the resulting exception is
            // swallowed, leaving the cloned order unchanged; a missing key passes null to the
            // setter.
            String amount = getArguments().getString("money");
            order.setAmount(amount);
            String subject = getArguments().getString("subject");
            order.setSubject(subject);
        } catch (Exception e) {
            // arguments are optional
        }
    }

    @Override
    protected void initView() {
        initTitle();
        initPayButton();
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An expired page falls back to the base class view and skips all wiring below.
        if (isPageExpired()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(
                ResourceUtil.getLayoutRes("m4399_rec_page_confirm_sms_captcha"), container,
                false);
        // Must be found before initView, because bindViews attaches its watcher to this field.
        captchaEdit = (EditText) findView(ResourceUtil.getIdRes("edt_captcha"));

        initView();

        return rootView;
    }

    @Override
    protected void onConfirm() {
        if (presenter == null) {
            return;
        }

        if (presenter.getOrder() == null) {
            NoticeToast.show(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_worn_get_catcha")));
            return;
        }

        // The captcha text is sent for validation and the verifying dialog is shown right after;
        // the result comes back through the callback methods.
        String captcha = captchaEdit.getEditableText().toString();
        presenter.validateCaptcha(captcha);
        onCaptchaVerifying();
    }

    @Override
    public void onCaptchaSending() {
        NoticeToast.show(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_on_get_captcha")));
        progressDialog = new ProgressDialog(getActivity(),
                ResourceUtil.getStringRes("m4399_rec_sms_on_get_captcha"));
        progressDialog.show();
    }

    @Override
    public void onCaptchaVerifying() {
        progressDialog = new ProgressDialog(getActivity(),
                ResourceUtil.getStringRes("m4399_rec_sms_on_validate_captcha"));
        progressDialog.show();
    }

    @Override
    public void onSendFailed(boolean needNotify, String msg) {

        NoticeToast.show(msg);
        // After a send failure both the phone field and the get-captcha button are disabled, so
        // neither can be used again on this page.
        getCaptchaButton.setEnabled(false);
        phoneEdit.setEnabled(false);

        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onValidateFailed(boolean needToPay, int errorCode, String msg) {

        // The dialog is dismissed before branching, so every error code ends the progress display.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }

        NoticeToast.show(msg);
        // Code 5 clears the captcha field, code 6 re-enables the pay button, and any other code is
        // passed back to the presenter with the flag and message.
        if (errorCode == 5) {
            captchaEdit.setText("");
        } else if (errorCode == 6) {
            NoticeToast.show(msg);
            gotoPayButton.setPayEnabled(true);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            presenter.notifyCaptchaResult(needToPay, errorCode, msg);
        }

        // When the flag is set, the phone is saved so bindViews pre-fills it the next time this
        // page is built.
        if (needToPay) {
            String phone = phoneEdit.getEditableText().toString();
            RechargeState.setPhone(phone);
        }
    }

    /**
     * Both host methods forward to the same fragListener.addFragment call.
     */
    @Override
    public void showFragment(BaseFragment toLink, int stackAt) {
        fragListener.addFragment(toLink, stackAt);
    }

    @Override
    public void addFragment(BaseFragment toLink, int stackAt) {
        fragListener.addFragment(toLink, stackAt);
    }
}
