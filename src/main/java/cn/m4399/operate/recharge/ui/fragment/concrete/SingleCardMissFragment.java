/*
 * Card payment page that adds serial and password fields on top of the SMS page's amount grid. The
 * watcher enables the submit button once both fields are filled. submit copies the fields into the
 * order before the SMS page's channel routing runs. Without excess support, the only amount
 * offered is the order's own.
 */
package cn.m4399.operate.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceUtil;

public class SingleCardMissFragment extends SmsMissFragment {

    // inputs.
    protected EditText serialInput;
    protected EditText passwordInput;

    /**
     * Inputs listener.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Fires on every edit of either field; both must be non-empty for the button to be
            // enabled.
            if (isInputEmpty()) {
                submitButton.setPayEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private boolean isInputEmpty() {
        return TextUtils.isEmpty(serialInput.getText().toString())
                || TextUtils.isEmpty(passwordInput.getText().toString());
    }

    protected void bindInputs() {
        // inputs.
        serialInput = (EditText) findView(ResourceUtil.getIdRes("serial"));
        passwordInput = (EditText) findView(ResourceUtil.getIdRes("passwd"));
    }

    @Override
    protected TextView getRoleInfoView() {
        return (TextView) findView(ResourceUtil.getIdRes("role_info"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts disabled because both fields are empty when the page first appears.
        submitButton.setPayEnabled(false);

        serialInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (hasCachedView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtil
                        .getLayoutRes("m4399_rec_page_sup_single_card_miss"),
                container, false);

        // The layout is inflated before initViews and bindInputs look up their views.
        initViews();
        bindInputs();

        return rootView;
    }

    @Override
    protected void submit() {
        // The serial goes into extra, the password into channel and the displayed amount into
        // amount. super.submit then adds the subject and routes by channelId.
        order.setExtra(serialInput.getText().toString());
        order.setChannel(passwordInput.getText().toString());
        order.setAmount(moneyView.getText().toString());
        super.submit();
    }

    @Override
    protected void buildNumberList() {
        if (RechargeSettings.getInstance().isSupportExcess()) {
            super.buildNumberList();
        } else {
            // Without excess support, numbers holds just the order amount. For example, an amount
            // of 30 gives a single-option grid showing 30.
            numbers = new String[]{order.getAmount()};
        }
    }
}
