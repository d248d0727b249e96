/*
 * Main user-center dialog. Its web page calls native code through the personalCenter JavaScript
 * interface and receives pushes back through javascript: URLs. bindContent registers that
 * interface and subscribes the dialog to the report center for ping values. It also installs a
 * WebViewClient that queries the server after every page load to drive a red dot. Page clicks go
 * to the router when the needed action is supported and to a toast otherwise, or open native
 * dialogs and AlUserCenterHtmlDialog pages on the UI thread.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ReadStateStore;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.RouterHelper;
import cn.m4399.operate.ServerApi;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.ToastUtils2;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.ics.CustomerServiceWebFragment;
import cn.m4399.operate.extension.person.PersonalSettingDialog;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.AlWebViewClient;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDialog extends AlHtmlCloseDialog implements Observer {

    public UserCenterDialog(Activity activity, String url) {
        super(activity, url, 2,
                new AbsDialog.DialogBuilder().setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_user_center_html")));
    }

    /**
     * An unsuccessful response is ignored. The red dot script runs only when isNewMsgMatch rejects
     * the returned id. optString passes a missing id through as an empty string.
     */
    private void refreshRedDot() {
        new ServerApi().requestComplaintInfo(new ResultCallback<RedDotResponse>() {
            @Override
            public void onResult(ApiResult<RedDotResponse> result) {
                if (!result.isSuccess()) {
                    return;
                }
                String newsId = result.getData().getJson().optString("id");
                ReadStateStore readStateStore = new ReadStateStore();
                if (!readStateStore.isNewMsgMatch(newsId)) {
                    webView.loadUrl("javascript:window.msgRedDotVisible();");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The observer is removed before the base dismiss, so no further ping updates are pushed
        // to this dialog. setShown(true) is recorded on every dismiss, whether it comes from the
        // broadcast, back or script.
        OperateContext.getInstance().getReportCenter().deleteObserver(this);
        OperateContext.getInstance().getSessionState().setShown(true);
        super.dismiss();
    }

    @Override
    protected void bindContent() {
        super.bindContent();

        // Page script reaches the methods of UserCenterJsInterface under the name personalCenter.
        webView.addJsInterface(new UserCenterJsInterface(), "personalCenter");
        // Registered in bindContent and removed only in dismiss. Until then, update receives every
        // report-center notification.
        OperateContext.getInstance().getReportCenter().addObserver(this);

        // Replacing the client keeps AlWebViewClient behavior through super and adds the red-dot
        // query after every finished page, including reloads.
        webView.setWebViewClient(new AlWebViewClient(getOwnerActivity(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshRedDot();
            }
        });

        // This pixel value is passed as the offset below. It shrinks the padding by that amount,
        // so the panel is larger than after the base call.
        int radius = UserCenterHelper.dpToPx(20);
        // Only one of the two corner images stays visible: portrait hides the left one and
        // landscape hides the top one.
        if (UserCenterHelper.isPortrait()) {
            findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_left_corner"))
                    .setVisibility(View.GONE);
        } else {
            findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_top_corner"))
                    .setVisibility(View.GONE);
        }

        CornerLinearLayout container = (CornerLinearLayout) findViewById(
                ResourceUtil.getIdRes("m4399_ope_id_ll_container"));
        // This second call overwrites the padding and radii set by AlHtmlCloseDialog.bindContent.
        // For example, a landscape 1920-pixel width at density 3 gives 1920*7/16 - 60 = 780 pixels
        // of left padding instead of 840.
        UserCenterHelper.applyCornerPadding(parentLayout, container, radius);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications carrying anything other than an Integer are ignored.
        if (!(data instanceof Integer)) {
            return;
        }
        int ping = (int) data;

        String result;
        // Zero or negative means no value. Otherwise the value is graded against the user detail
        // thresholds: with low 100 and high 200, 99 is fluent, 150 normal and 200 unsmooth.
        if (ping <= 0) {
            result = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_ping_no_value"), new Object[]{ping});
        } else if (ping < OperateContext.getInstance().getUserDetail().pingThresholdLow) {
            result = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_ping_fluent"), new Object[]{ping});
        } else if (ping < OperateContext.getInstance().getUserDetail().pingThresholdHigh) {
            result = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_ping_normal"), new Object[]{ping});
        } else {
            result = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_ping_unsmooth"), new Object[]{ping});
        }
        // The formatted text reaches the page's pingObservable as a single-quoted string literal.
        webView.loadUrl("javascript:window.pingObservable('" + result + "');");
    }

    /**
     * Page script calls these methods on a WebView background thread rather than the UI thread.
     * Anything that shows or dismisses a dialog therefore posts to the owner activity's UI thread
     * first. JSON parameters that fail to parse are printed and otherwise ignored.
     */
    private class UserCenterJsInterface {
        @JavascriptInterface
        public void alHtmlClick(String param) {
            try {
                JSONObject json = new JSONObject(param);
                String title = json.optString("name");
                // For the feedback entry, a question tab and the SDK version are appended to the
                // URL as a query. The name also becomes the child dialog's title, which makes that
                // dialog build its feedback toolbar.
                String url = title.equals(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_feedback"))) ?
                        json.optString("url") + "?tab=question&sdk_version=" + OperateContext.getVersionName() : json.optString("url");
                openWebPage(title, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backPressed() {
            // If the owner activity is no longer alive, nothing is posted and the dialog stays
            // open.
            if (!ActivityStateHelper.isAlive(getOwnerActivity())) {
                return;
            }

            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserCenterDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void circleItemClick(String param) {
            try {
                JSONObject json = new JSONObject(param);
                // getInt throws when tid is missing or not a number, which lands in the catch with
                // nothing opened.
                int tid = json.getInt("tid");

                boolean supportCircle = RouterHelper.isActionSupported("com.m4399.gamecenter.action.ROUTER");
                if (supportCircle) {
                    // forumsId is parsed with 0 as the fallback value given to parseIntOr.
                    int forumId = SettingsStore.parseIntOr(OperateContext.getInstance().getAccountInfo().forumsId, 0);
                    RouterHelper.openCircleItem(getOwnerActivity(), tid, forumId, null);
                } else {
                    ToastUtils2.showGameDetail(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_pop_game_circle_msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String device() {
            return OperateContext.getInstance().getDeviceId();
        }

        @JavascriptInterface
        public void dynamicClick() {
            boolean supportDynamic = RouterHelper.isActionSupported("com.m4399.gamecenter.action.ZONE_TOPIC");
            if (supportDynamic) {
                RouterHelper.openZoneTopic(getOwnerActivity());
            } else {
                ToastUtils2.showGameDetail(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_pop_game_circle_msg"));
            }
        }

        @JavascriptInterface
        public String gameKey() {
            return OperateCenter.getInstance().getConfig().getGameKey();
        }

        @JavascriptInterface
        public String gameUnion() {
            return OperateContext.getInstance().getUserDetail().gameUnion;
        }

        @JavascriptInterface
        public void giftClick(String param) {
            try {
                JSONObject json = new JSONObject(param);
                String action = json.optString("action");
                // The action taken from the page is both checked and opened as given. A missing
                // key yields an empty action, and that empty action is what gets checked.
                boolean supportGift = RouterHelper.isActionSupported(action);

                if (supportGift) {
                    // Actions containing GAME_DETAILS show a no-gift notice and still open the
                    // link.
                    if (action.contains("GAME_DETAILS")) {
                        NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_no_gift"));
                    }
                    RouterHelper.openLink(getOwnerActivity(), action);
                } else {
                    ToastUtils2.showGameDetail(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_pop_gift_bag_msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public boolean isNewCouponState() {
            // Read-and-clear: the first call after a new coupon returns true and resets the flag,
            // so later calls return false until something sets the flag again.
            boolean isNewCoupon = OperateContext.getInstance().getCouponState().isNewCoupon();
            OperateContext.getInstance().getCouponState().setNewCoupon(false);
            return isNewCoupon;
        }

        @JavascriptInterface
        public void itemClick(String param) {
            try {
                JSONObject json = new JSONObject(param);
                String source = json.optString("source");
                String action = json.optString("action");
                // optString gives an empty string for a missing source, which matches no case, so
                // missing or unknown sources do nothing.
                switch (source) {
                    case "circle":
                        boolean hasCircle = RouterHelper.isActionSupported(action);
                        if (hasCircle) {
                            RouterHelper.openGameCircle(getOwnerActivity());
                        } else {
                            ToastUtils2.showGameDetail(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_pop_game_circle_msg"));
                        }
                        break;
                    case "strategy":
                        boolean hasUserRaiders = RouterHelper.isActionSupported(action);

                        if (hasUserRaiders) {
                            // The strategy entry opens router tab 1, while websiteClick opens tab
                            // 0.
                            RouterHelper.openRouterTab(getOwnerActivity(), 1);
                        } else {
                            ToastUtils2.showGameDetail(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_pop_user_raiders_msg"));
                        }
                        break;
                    case "coupon":
                        // Showing the coupon dialog must happen on the UI thread, so it is posted
                        // instead of being created on the script thread.
                        getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CouponListDialog(getOwnerActivity(), OperateContext.getInstance().getUserDetail().myCouponUrl).show();
                            }
                        });
                        break;
                    case "service":
                        // Unlike the coupon case, this starts the activity directly from the
                        // calling thread, just as serviceClick does.
                        AbsActivity.builder(getOwnerActivity(), UserCenterActivity.class)
                                .setEntryFragment(CustomerServiceWebFragment.class)
                                .putString("AbsFragment.KEY_FRAGMENT_TITLE",
                                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_customer_service_web_title")))
                                .putString("HtmlFragment.KEY_ENTRY_URL",
                                        OperateContext.getInstance().getUserDetail().customerUrl)
                                .start();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void personalSettingClick() {
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new PersonalSettingDialog(getOwnerActivity()).show();
                }
            });
        }

        @JavascriptInterface
        public void recommendItemClick(String param) {
            try {
                JSONObject json = new JSONObject(param);
                String title = json.optString("name");
                String url = json.optString("url");
                // optInt gives 0 when id is missing, and that 0 is still passed to the router.
                int gameId = json.optInt("id");

                boolean hasGameBox = RouterHelper.isActionSupported("com.m4399.gamecenter.action.ROUTER");
                // With router support, the recommended game opens natively by id. Otherwise the
                // name and url open as an AlUserCenterHtmlDialog page.
                if (hasGameBox) {
                    RouterHelper.openRecommendItem(getOwnerActivity(), 0, gameId);
                } else {
                    openWebPage(title, url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void serviceClick() {
            AbsActivity
                    .builder(getOwnerActivity(), UserCenterActivity.class)
                    .setEntryFragment(CustomerServiceWebFragment.class)
                    .putString("AbsFragment.KEY_FRAGMENT_TITLE",
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_customer_service_web_title")))
                    .putString("HtmlFragment.KEY_ENTRY_URL",
                            OperateContext.getInstance().getUserDetail().customerUrl)
                    .start();
        }

        @JavascriptInterface
        public void switchAccount() {
            boolean supportSwitch = RouterHelper.isActionSupported("com.m4399.gamecenter.action.SWITCH_USER");

            if (supportSwitch) {
                AccountFacade.loginWithDefault(getOwnerActivity(), 22,
                        new ResultCallback<UserAccount>() {
                            @Override
                            public void onResult(ApiResult<UserAccount> result) {
                                // On success the page is told to refresh its user data and the
                                // global listener receives the switched user. A failed result
                                // changes nothing.
                                if (result.isSuccess()) {
                                    UserAccount userAccount = result.getData();
                                    // Update user center
                                    webView.loadUrl("javascript:window.userRefresh();");
                                    OperateCenter.getInstance().getOnInitGloabListener()
                                            .onSwitchUserAccountFinished(true, userAccount.toUser());
                                }
                            }
                        });
            } else {
                ToastUtils2.showGameDetail(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_pop_user_center_msg"));
            }
        }

        @JavascriptInterface
        public String udId() {
            // Returns the channel from OperateContext, while device() supplies the device id.
            return OperateContext.getInstance().getChannel();
        }

        @JavascriptInterface
        public String user() {
            // Builds the fields the page reads for the current login, including the access token.
            // If a JSONException occurs, it is printed and the fields already put are returned.
            UserAccount user = OperateContext.getInstance().getLoginResult();
            JSONObject json = new JSONObject();
            try {
                json.put("uid", user.uid);
                json.put("accessToken", user.token);
                json.put("state", user.state);
                json.put("avatar", user.avatar);
                json.put("nick", user.nick);
                json.put("name", user.username);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json.toString();
        }

        @JavascriptInterface
        public void websiteClick() {
            boolean supportWebsite = RouterHelper.isActionSupported("com.m4399.gamecenter.action.ROUTER");
            if (supportWebsite) {
                RouterHelper.openRouterTab(getOwnerActivity(), 0);
            } else {
                ToastUtils2.showGameDetail(getOwnerActivity(), ResourceUtil.getStringRes("m4399_ope_pop_website_msg"));
            }
        }
    }

    /**
     * Shared by alHtmlClick and recommendItemClick, which run on the script thread, so creating
     * the dialog is posted to the UI thread. The new dialog stacks over this one, and its close
     * tools broadcast the shared action, dismissing both.
     */
    private void openWebPage(final String title, final String url) {
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlUserCenterHtmlDialog(getOwnerActivity(), title, url).show();
            }
        });
    }
}
