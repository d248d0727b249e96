/*
 * Shows a dialog listing candidate accounts for a one-tap login and lets the user pick one or
 * close it. Each row shows an avatar loaded from the network and cut to a round shape, a nickname,
 * and a "latest" label on the first row only. Tapping a row's login view calls that candidate's
 * onSelected and dismisses the dialog. The close icon cancels the dialog instead, so only that
 * path reaches any cancel listener the caller has set.
 */
package cn.m4399.operate.account;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.ViewHolderFactory;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.account.onekey.api.AccountCandidate;
import cn.m4399.operate.support.network.BitmapLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.List;

class AccountChooserDialog extends AlertDialog {

    private final String title;

    /**
     * The size of this list fills the tip text, and a row's adapter position indexes straight into
     * it when that row is tapped.
     */
    private final List<AccountCandidate> accounts;

    public AccountChooserDialog(Context context, String title, List<AccountCandidate> accounts) {
        // The dialog theme is looked up by resource name rather than by a compiled R constant.
        super(context, ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base"));
        this.title = title;
        this.accounts = accounts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutRes("m4399_ope_dialog_quick_auth"));
        ((TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_title"))).setText(title);
        ((TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_content"))).setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_quick_auth_choice_tip"), new Object[]{accounts.size()}));
        ListView accountsView = (ListView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_lv"));

        // Empty footer that adds bottom spacing below the list
        LinearLayout wrapper = new LinearLayout(getContext());
        // The 20 dp bottom padding is converted to pixels for the current screen; at a density of
        // 2.0 it becomes 40 px.
        wrapper.setPadding(0, 0, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()));
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set.
        accountsView.addFooterView(wrapper);
        accountsView.setAdapter(new CheckableListAdapter<AccountCandidate>(accountsView, accounts, AccountItemHolder.class, ResourceUtil.getLayoutRes("m4399_ope_dialog_quick_auth_item")) {
            @Override
            public View getView(final int position, View itemView, ViewGroup parent) {
                // The superclass inflates or reuses the row and binds it through
                // AccountItemHolder; only the login click handling is added here.
                itemView = super.getView(position, itemView, parent);
                // The listener is set again on every getView call because a recycled row would
                // otherwise keep the listener, and so the position, of the row it last showed.
                itemView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_login")).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                accounts.get(position).onSelected();
                                // dismiss, unlike cancel, does not fire the OnCancelListener, so
                                // picking an account is never reported as a cancellation.
                                AccountChooserDialog.this.dismiss();
                            }
                        });
                return itemView;
            }
        });
        findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel is used so that an OnCancelListener set by the caller runs.
                AccountChooserDialog.this.cancel();
            }
        });
    }

    /**
     * Caches the three row views in initViews and fills them for each position in bindItem.
     */
    private static class AccountItemHolder extends ViewHolderFactory<AccountCandidate> {
        private NetworkImageView avatarView;
        private TextView nickView;
        private TextView latestLabelView;

        @Override
        protected void initViews(View itemView) {
            avatarView = (NetworkImageView) itemView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_img_avatar"));
            nickView = (TextView) itemView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_title"));
            latestLabelView = (TextView) itemView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_latest_label"));
        }

        @Override
        protected void bindItem(int position, AccountCandidate item) {
            // The same default avatar serves as both the placeholder and the error image, so a row
            // never shows an empty avatar slot while loading or after a failed load.
            BitmapLoader.with(3)
                    .load(item.avatar())
                    .header("referer", "4399")
                    .placeholder(ResourceUtil.getDrawableId("m4399_ope_avatar_default"))
                    .error(ResourceUtil.getDrawableId("m4399_ope_avatar_default"))
                    .processors(new BitmapLoader.BitmapProcessor[]{new BC_Round()})
                    .into(avatarView);

            nickView.setText(item.nick());
            // INVISIBLE rather than GONE keeps the label's space, so every row keeps the same
            // layout.
            latestLabelView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Wraps a loaded avatar bitmap in a RoundedBitmapDrawable with antialiasing and dithering
     * turned on.
     */
    private static class BC_Round implements BitmapLoader.BitmapProcessor {
        @Override
        public Drawable process(BitmapDrawable drawable) {
            Bitmap bitmap = drawable.getBitmap();
            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(ResourceUtil.getResources2(), bitmap);
            // A radius equal to the full width is at least half of each side of a square bitmap,
            // so the corners merge into a circle; for example, 96 px wide gives radius 96.
            rounded.setCornerRadius(bitmap.getWidth());
            rounded.setAntiAlias(true);
            rounded.setDither(true);
            return rounded;
        }
    }
}
