/*
 * Builds the two configuration objects a one-key login SDK needs, both from a LoginUiModel.
 * buildPageConfig maps the model's layout resources and a fixed set of view ids for the login
 * page, privacy dialog and web page, and adds up to three extra views and the transition
 * animations. buildViewConfig inflates the model's layouts off-screen only to read the logo size,
 * text colors, text sizes and link color. Privacy strings are formatted from string resources, and
 * link spans are given as offsets into the formatted text. The LogoProvider is fetched lazily and
 * cached, so every builder step shares one instance.
 */
package cn.m4399.operate;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.m4399.operate.account.onekey.api.LoginUiModel;

/**
 * Keeps the inflater only to read attributes from layouts that are never attached to a window.
 */
class AuthConfigFactory {
    private final LayoutInflater inflater;
    /**
     * Null until the first getLogoProvider call, which fills it.
     */
    private LogoProvider logoProvider;

    AuthConfigFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    AuthPageConfig buildPageConfig(LoginUiModel model) {
        // The view ids are passed by position, so their order must match the builder's parameters,
        // and each id must exist in the matching layout from the model.
        AuthPageConfig.Builder pageConfig =
                new AuthPageConfig.Builder()
                        // login activity
                        .setAuthActivityLayoutId(model.loginActivityLayout())
                        .setAuthActivityViewIds(
                                ResourceUtil.getIdRes("ct_account_nav_return"),
                                ResourceUtil.getIdRes("ct_account_insensitive_phone"),
                                ResourceUtil.getIdRes("ct_account_brand_view"),
                                ResourceUtil.getIdRes("ct_account_login_btn"),
                                ResourceUtil.getIdRes("ct_account_login_loading"),
                                ResourceUtil.getIdRes("ct_account_login_text"),
                                ResourceUtil.getIdRes("ct_account_other_login_way"),
                                ResourceUtil.getIdRes("ct_auth_privacy_checkbox"),
                                ResourceUtil.getIdRes("ct_auth_privacy_text"))
                        // privacy dialog
                        .setPrivacyDialogLayoutId(model.privacyConfirmDialogLayout())
                        .setPrivacyDialogViewIds(
                                ResourceUtil.getIdRes("ct_account_dialog_privacy"),
                                ResourceUtil.getIdRes("ct_account_dialog_cancel"),
                                ResourceUtil.getIdRes("ct_account_dialog_confirm"))
                        // webview activity
                        .setWebviewActivityLayoutId(model.privacyContentActivityLayout())
                        .setWebviewActivityViewIds(
                                ResourceUtil.getIdRes("ct_account_webview_return"),
                                ResourceUtil.getIdRes("ct_account_progressbar_gradient"),
                                ResourceUtil.getIdRes("ct_account_webview"));

        // Add some custom view into login activity.
        applyExtendViews(pageConfig, model);
        // activity transition animation
        pageConfig
                .setStartActivityTransition(
                        model.startEnterAnimation(), model.startExitAnimation())
                .setFinishActivityTransition(
                        model.finishEnterAnimation(), model.finishExitAnimation());
        return pageConfig.build();
    }

    public AuthViewConfig buildViewConfig(LoginUiModel model) {
        // Inflated with a null parent, so the layout params come from the XML alone; the view is
        // never shown and serves only applyLogo and applyPrivacyText.
        ViewGroup view = (ViewGroup) inflater.inflate(model.loginActivityLayout(), null);
        AuthViewConfig.Builder builder = new AuthViewConfig.Builder();
        applyLogo(builder, model, view);
        applyPrivacyText(builder, model, view);
        // The dialog step inflates its own layout, the privacy confirm dialog, instead of reusing
        // the login view.
        applyDialog(builder, model);
        return builder.build();
    }

    /**
     * Picks the logo image: a non-zero appLogo from the model wins. Otherwise the LogoProvider's
     * resource is used, but only when the layout's ImageView has no drawable. When appLogo is 0
     * and the layout already has a drawable, no logo is set. The size always comes from the XML
     * layout params, so the layout must contain the logo id, or findViewById returns null before
     * getLayoutParams.
     */
    private void applyLogo(AuthViewConfig.Builder builder, LoginUiModel model, ViewGroup view) {
        ImageView logo = view.findViewById(ResourceUtil.getIdRes("ct_account_app_logo"));
        ViewGroup.LayoutParams params = logo.getLayoutParams();
        if (model.appLogo() != 0) {
            builder.setLogoView(
                    ResourceUtil.getIdRes("ct_account_app_logo"),
                    model.appLogo(),
                    params.width,
                    params.height,
                    false,
                    0);
        } else if (logo.getDrawable() == null) {
            builder.setLogoView(
                    ResourceUtil.getIdRes("ct_account_app_logo"),
                    getLogoProvider().logoRes(),
                    params.width,
                    params.height,
                    false,
                    0);
        }
    }

    private LogoProvider getLogoProvider() {
        if (logoProvider == null) {
            logoProvider = LogoProvider.getInstance();
        }

        return logoProvider;

    }

    /**
     * Formats the privacy name into a link string, then places that link into the prompt format.
     * The span runs from the constant 5 to 5 plus the link's length: an 8-character link gives
     * 5..13. Text color and size, converted by toDp, come from the inflated privacy TextView.
     */
    private void applyPrivacyText(AuthViewConfig.Builder builder, LoginUiModel model, ViewGroup view) {
        String link =
                ResourceUtil.getFormattedStringById(
                        ResourceUtil.getStringRes("ct_account_fmt_link_privacy_span"),
                        ResourceUtil.getStringValue(getLogoProvider().privacyNameRes()));
        String privacyText =
                ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("al_formatter_privacy_prompt"), link);

        TextView textView = view.findViewById(ResourceUtil.getIdRes("ct_auth_privacy_text"));
        int linkColor = TextViewUtils.linkColor(textView);
        // The start is a constant and is not searched for in privacyText, so changing the prompt
        // format moves the text without moving the span.
        int start = 5;
        int end = start + link.length();

        // Set privacy term text.
        builder.setPrivacyTextView(
                        ResourceUtil.getIdRes("ct_auth_privacy_text"),
                        privacyText,
                        textView.getCurrentTextColor(),
                        toDp(textView))
                // set link
                .setCtAccountPrivacyProtocolLink(start, end, linkColor);
    }

    /**
     * Builds the confirm dialog text from two link strings and finds each one's position in the
     * formatted text with indexOf. It then registers one fixed span and two custom spans, all with
     * the link color of the dialog's privacy TextView. If a link string does not occur in the
     * text, indexOf gives -1, and that span becomes -1..length-1.
     */
    private void applyDialog(AuthViewConfig.Builder builder, LoginUiModel model) {
        String link1 = ResourceUtil.getFormattedStringById(
                        ResourceUtil.getStringRes("ct_account_fmt_link_privacy_span"),
                        ResourceUtil.getStringValue(getLogoProvider().privacyNameRes()));
        String link2 = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_quick_auth_agreement"));
        String privacyText = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("al_two_formatter_privacy_prompt"), link1, link2);

        ViewGroup view = (ViewGroup) inflater.inflate(model.privacyConfirmDialogLayout(), null);
        TextView textView = view.findViewById(ResourceUtil.getIdRes("ct_account_dialog_privacy"));
        int linkColor = TextViewUtils.linkColor(textView);

        // A fixed span from offset 5 to 18 that does not depend on the formatted text.
        int phone_link_start = 5;
        int phone_link_end = phone_link_start + 13;

        // indexOf returns the first occurrence, so if the link text also appears earlier in the
        // prompt, the span lands on that earlier copy.
        int link1_start = privacyText.indexOf(link1);
        int link1_end = link1_start + link1.length();

        int link2_start = privacyText.indexOf(link2);
        int link2_end = link2_start + link2.length();

        // The confirm button is read only for its text size, which becomes the last argument of
        // setDialogView.
        TextView button = view.findViewById(ResourceUtil.getIdRes("ct_account_dialog_confirm"));

        // Set dialog background shape.
        builder.setDialogView(
            ResourceUtil.getIdRes("ct_account_dialog_layout"),
            ResourceUtil.getDrawableId("ct_account_dialog_conner_bg"),
            linkColor,
            toDp(button))
            // 隐私
            .setDialogPrivacyText(
                ResourceUtil.getIdRes("ct_account_dialog_privacy"),
                privacyText,
                textView.getCurrentTextColor(),
                toDp(textView))
            // 电信协议
            .setDialogCtAccountPrivacyProtocolLink(
                phone_link_start, phone_link_end, linkColor)
            .setDialogCustomPrivacyProtocolLink(
                link1_start,
                link1_end,
                linkColor,
                ResourceUtil.getStringValue(getLogoProvider().privacyUrlRes()),
                link1)
                .setDialogCustomPrivacyProtocolLink(link2_start, link2_end,
                        linkColor,
                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_login_privacy_protocol_4399")), link1);
    }

    /**
     * Converts the view's pixel text size to scaled pixels, rounding to the nearest whole number.
     * For example, 42px at scaledDensity 3.0 gives 42/3 + 0.5 = 14.5, which the cast turns into
     * 14. The application's display metrics are used, not the view's own.
     */
    private int toDp(TextView textView) {
        Resources resources = AppContext.getAppContext().getResources();
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        return (int) (textView.getTextSize() / scaledDensity + 0.5F);
    }

    /**
     * Maps only the first three holders to extend slots 1 to 3 and ignores the rest. A null array
     * or a null entry leaves the matching slots unset.
     */
    private void applyExtendViews(AuthPageConfig.Builder builder, LoginUiModel model) {
        LoginUiModel.ExtendViewHolder[] holders = model.extendViewHolders();
        if (holders != null) {
            LoginUiModel.ExtendViewHolder holder1 = getHolder(holders, 0);
            if (holder1 != null) {
                builder.setExtendView1(holder1.view, holder1.listener);
            }

            LoginUiModel.ExtendViewHolder holder2 = getHolder(holders, 1);
            if (holder2 != null) {
                builder.setExtendView2(holder2.view, holder2.listener);
            }

            LoginUiModel.ExtendViewHolder holder3 = getHolder(holders, 2);
            if (holder3 != null) {
                builder.setExtendView3(holder3.view, holder3.listener);
            }
        }
    }

    /**
     * Returns null instead of throwing when position is past the end; an array of length 2 gives
     * null for position 2.
     */
    private LoginUiModel.ExtendViewHolder getHolder(LoginUiModel.ExtendViewHolder[] holders, int position) {
        if (holders.length >= position + 1) {
            return holders[position];
        }

        return null;
    }

}
