/*
 * Lists saved accounts in a popup and passes the picked account to an optional listener, then
 * closes. Which accounts are listed depends on SDK config and channel: either the effective
 * accounts for the current game id or every account not marked deleted. Deleting a row removes the
 * stored account and the row, then reports the most recent remaining effective account, or the
 * deleted one if there is none, to the same listener before closing.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.MultiAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * @Describe：切换账号弹出框
 */
public class  MultiAccountPopupWindow extends BasePopupWindow{

    private ListView mLvMultiAccount;
    private MultiAccountAdapter mAdapter;
    /**
     * Optional; both row taps and deletions check it for null before calling it.
     */
    private OnItemClickListener mItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(Account account);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
    @Override
    public void loadViewLayout() {
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_popup_miltiaccount"));
    }


    @Override
    public void findViewById() {
        mLvMultiAccount = (ListView) findViewById(XResourceUtil.getId(mContext,"cs_lv_miltiaccount"));
    }

    @Override
    public void setListener() {
        mLvMultiAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so it reflects any removals made by delete
                // clicks.
                Account temp = (Account) parent.getAdapter().getItem(position);
                if(mItemClickListener != null){
                    mItemClickListener.onItemClick(temp);
                }
                MultiAccountPopupWindow .this.dismiss();
            }
        });
    }
    @Override
    public void processLogic() {
        List<Account> accountList;
        // With quick login set to "NONE", the game-filtered list is used only when the obtained
        // status is 1 on channel "1"; in all other cases every non-deleted account is listed.
        if ("NONE".equals(MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN"))) {
            if(MasterAPI.getInstance().getObtainedStatus()==1&&"1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))){
                // Integer.parseInt throws NumberFormatException if the game id is not numeric.
                accountList = CommonUtil.getEffectiveAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
            }else{
                accountList = CommonUtil.getNotDeleteAccounts();
            }
        } else {
            accountList = CommonUtil.getEffectiveAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
        }
        // With no accounts, no adapter is set and the list stays empty.
        if (accountList.size() > 0){
            mAdapter = new MultiAccountAdapter(mContext,accountList);
            mAdapter.setOnClickDeleteAccountListener(new MultiAccountAdapter.OnClickDeleteAccountListener() {
                @Override
                public void onClickDeleteAccount(String name, int position) {
                    // deleteLoginAccount returns the removed account, which serves as the fallback
                    // to report.
                    Account deleteAccount = CommonUtil.deleteLoginAccount(name);
                    mAdapter.remove(mAdapter.getItem(position));
                    mAdapter.notifyDataSetChanged();
                    if(mItemClickListener != null){
                        // Prefers the last effective account still stored, so the caller switches
                        // to a remaining account when one exists.
                        Account lastEffectAccount = CommonUtil.getLastEffectiveAccount();
                        if(lastEffectAccount != null){
                            deleteAccount = lastEffectAccount;
                        }
                        mItemClickListener.onItemClick(deleteAccount);
                    }
                    MultiAccountPopupWindow .this.dismiss();

                }
            });
            mLvMultiAccount.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public MultiAccountPopupWindow(Context context, int itemWidth) {
        super(context, itemWidth);
    }
}
