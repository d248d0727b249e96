/*
 * Stand-in for the China Telecom SDK's authorisation-page view settings (a carrier sign-in service
 * that can't be had here). The stand-in shows no page, so the settings are only taken.
 */
package cn.com.chinatelecom.account.sdk;

public class AuthViewConfig {

    public static class Builder {
        public Builder setLogoView(int viewId, int logoRes, int width, int height, boolean hidden, int offsetY) {
            return this;
        }

        public Builder setPrivacyTextView(int viewId, String text, int color, int sizeDp) {
            return this;
        }

        public Builder setCtAccountPrivacyProtocolLink(int start, int end, int color) {
            return this;
        }

        public Builder setDialogView(int layoutId, int backgroundRes, int color, int sizeDp) {
            return this;
        }

        public Builder setDialogPrivacyText(int viewId, String text, int color, int sizeDp) {
            return this;
        }

        public Builder setDialogCtAccountPrivacyProtocolLink(int start, int end, int color) {
            return this;
        }

        public Builder setDialogCustomPrivacyProtocolLink(int start, int end, int color, String url, String title) {
            return this;
        }

        public AuthViewConfig build() {
            return new AuthViewConfig();
        }
    }
}
