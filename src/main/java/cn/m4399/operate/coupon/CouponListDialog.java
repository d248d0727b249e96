/*
 * Shows the coupon list web page in a dialog and links it to CouponDelayManager. The JavaScript
 * bridge "nativeCoupons" lets the page write delays into the shared map and read them back with
 * the uid prefix removed. It also lets the page ask for device info, open coupon links, and report
 * that a refresh has finished. The toolbar refresh button spins and calls
 * window.couponRenderRefresh(); the spin stops when the page calls onReFreshSuccess or when the
 * dialog is dismissed. Each focus change pushes the current delays to window.couponRenderStatus.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.RouterHelper;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.ToastUtils2;
import cn.m4399.operate.extension.index.AlHtmlCloseDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.NavToolbar;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏会话中的优惠券列表。
 *
 */
public class CouponListDialog extends AlHtmlCloseDialog {
    /**
     * The last refresh button that was animated; it stays null until the first tap.
     */
    private View animatedView;

    // Only used by the javascript interface.
    @SuppressWarnings("unused")
    private class NativeCoupons {

        @JavascriptInterface
        public String sync(final String params) {
            // params is a JSON object of couponId to int. Each entry is stored as "uid-couponId",
            // and reload runs after every entry. If parsing fails partway, earlier entries are
            // kept and the map is still returned.
            CouponDelayManager delayed = OperateContext.getInstance().getCouponManager();
            try {
                JSONObject newDelayed = new JSONObject(params);
                for (Iterator<String> iter = newDelayed.keys(); iter.hasNext(); ) {
                    String couponId = iter.next();
                    delayed.getDelayedCoupons().put(OperateContext.getInstance().getLoginResult().uid + "-" + couponId,
                            newDelayed.getInt(couponId));
                    delayed.reload();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // replaceAll uses the prefix as a regex. With uid 123, {"123-7":60} is returned as
            // {"7":60}.
            String js = delayed.getDelayedCoupons()
                    .toString()
                    .replaceAll(OperateContext.getInstance().getLoginResult().uid + "-", "");

            return js;
        }

        @JavascriptInterface
        public String device() {
            return OperateContext.getInstance().getDeviceInfo();
        }

        @JavascriptInterface
        public void generalCouponClick(String url) {
            // The url is opened only when ActivityStateHelper.isGameBoxInstalled() is true; otherwise a
            // download tip is shown.
            if (ActivityStateHelper.isGameBoxInstalled()) {
                // The link is opened through RouterHelper on the dialog's owner activity.
                RouterHelper.open(getOwnerActivity(), url);
            } else {
                ToastUtils2.openGameDownload(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_coupon_tip"));
            }
        }

        /**
         * The page calls this after couponRenderRefresh() finishes, to stop the toolbar spinner.
         * It arrives on the bridge's thread, so the spinner is stopped on the UI thread.
         */
        @JavascriptInterface
        public void onReFreshSuccess() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    CouponListDialog.this.stopAnimation();
                }
            });
        }
    }

    public CouponListDialog(Activity activity, String url) {
        super(activity, url, 0, new AbsDialog.DialogBuilder()
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_user_center_general_html"))
                .setTitle(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_coupon_title")))
        );
    }

    @Override
    protected void bindContent() {
        super.bindContent();
        // Gives a suffix such as " State/s GameKey/k Orientation/1". It is preceded by "
        // Environment:Test" when the stored flag key_server_environment is true.
        String userAgent = " State/" + OperateContext.getInstance().getLoginResult().state +
                " GameKey/" + OperateCenter.getInstance().getConfig().getGameKey() +
                " Orientation/1";
        webView.appendUserAgent((StorageHelper.getBoolean("key_server_environment", false)
                ? " Environment:Test"
                : "") + userAgent);
        // The page reaches these methods under the name "nativeCoupons".
        webView.addJsInterface(new NativeCoupons(), "nativeCoupons");
        new NavToolbar(findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_container")))
                .setTitle(ResourceUtil.getStringRes("m4399_ope_coupon_title"))
                .setToolListener(ResourceUtil.getLayoutRes("m4399_ope_quit_nav_tools_single_iv"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view is kept so that onReFreshSuccess and dismiss can stop
                        // its animation.
                        animatedView = v;
                        v.startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceUtil.getAnimRes("m4399_rec_loading_anim")));
                        webView.loadUrl("javascript:window.couponRenderRefresh();");
                    }
                });
    }

    private void stopAnimation() {
        if (animatedView != null) {
            animatedView.clearAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Push the current delay status of the coupons to the page.
        CouponDelayManager delayed = OperateContext.getInstance().getCouponManager();
        // Runs on both gaining and losing focus, and passes the prefix-stripped map as a
        // JavaScript object literal.
        webView.loadUrl("javascript:window.couponRenderStatus(" + delayed.getDelayedCoupons().toString()
                .replaceAll(OperateContext.getInstance().getLoginResult().uid + "-", "") + ");");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the spinner in case the page never reported that the refresh finished.
        stopAnimation();
    }
}
