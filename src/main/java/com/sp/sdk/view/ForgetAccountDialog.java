/*
 * Dialog for users who forgot their account name: it lists deleted accounts stored on this device
 * for the current game, and tapping one copies its name to the clipboard. It overrides the
 * BaseDialog hooks for layout, view lookup, listeners and data loading, and `processLogic` depends
 * on the views found in `findViewById`. A back control closes the dialog, and a contact link opens
 * the customer-service dialog.
 */
package com.sp.sdk.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.HistoryAccountAdapter;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import cn.m4399.operate.coupon.ListView4ScrollView;

import java.util.List;

public class ForgetAccountDialog extends BaseDialog {
    private Context mContext;
    private TextView mTvContactService;
    private ListView4ScrollView mLvHistoryAccount;
    private HistoryAccountAdapter mHistoryAccountAdapter;
    private LinearLayout mLlAccountContent;
    private TextView mTvTitle;
    private TextView mTvHistoryTip;
    private ImageView mIvBack;

    public ForgetAccountDialog(Context context) {
        // The boolean passed to `BaseDialog` is part of that class's contract, which is not
        // visible here.
        super(context, true);
        mContext = context;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_forget_account");
    }

    @Override
    protected void findViewById() {
        mTvContactService = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
        mLvHistoryAccount = (ListView4ScrollView) findViewById(XResourceUtil.getId(getContext(), "lv_history_account"));
        mLlAccountContent = (LinearLayout) findViewById(XResourceUtil.getId(getContext(), "ll_account_content"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvHistoryTip = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_history_tip"));
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "forget_username")));
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // The game id must parse as an int; a non-numeric id throws NumberFormatException before
        // any view changes.
        List<Account> deletedAccount = CommonUtil.getDeletedAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
        // A null or empty list hides the account list and shows a tip that there is no login
        // history on this phone.
        if (deletedAccount == null || deletedAccount.size() <= 0) {
            mLlAccountContent.setVisibility(View.GONE);
            // Passes the string resource id, so the TextView resolves the text itself.
            mTvHistoryTip.setText(XResourceUtil.getStringId(mContext, "you_not_login_in_this_phone"));
        } else {
            mHistoryAccountAdapter = new HistoryAccountAdapter(mContext, deletedAccount);
            mHistoryAccountAdapter.setOnClickAccountListener(new HistoryAccountAdapter.OnClickCopyAccountListener() {
                @Override
                public void onClickCopyAccount(String account, int position) {
                    // The toast is shown before the copy happens; the clipboard gets only the
                    // account name.
                    ToastUtils.clientToastShort(mContext, Tips.TIPS_COPY_USERNAME);
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(account);
                }
            });
            mLvHistoryAccount.setAdapter(mHistoryAccountAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Resource ids are resolved by name at click time and compared with the clicked view's id.
        if (view.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (view.getId() == XResourceUtil.getId(getContext(), "tv_contact_service")) {
            new CustomerDialog(mContext).show();
        }
    }
}
