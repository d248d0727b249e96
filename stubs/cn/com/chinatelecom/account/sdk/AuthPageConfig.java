/*
 * Stand-in for the China Telecom SDK's authorisation-page settings (a carrier sign-in service that
 * can't be had here). The stand-in shows no page, so the settings are only taken.
 */
package cn.com.chinatelecom.account.sdk;

import android.view.View;

public class AuthPageConfig {

    public static class Builder {
        public Builder setAuthActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setAuthActivityViewIds(int... viewIds) {
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int layoutId) {
            return this;
        }

        public Builder setPrivacyDialogViewIds(int... viewIds) {
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setWebviewActivityViewIds(int... viewIds) {
            return this;
        }

        public Builder setStartActivityTransition(int enterAnim, int exitAnim) {
            return this;
        }

        public Builder setFinishActivityTransition(int enterAnim, int exitAnim) {
            return this;
        }

        public Builder setExtendView1(int viewId, View.OnClickListener listener) {
            return this;
        }

        public Builder setExtendView2(int viewId, View.OnClickListener listener) {
            return this;
        }

        public Builder setExtendView3(int viewId, View.OnClickListener listener) {
            return this;
        }

        public AuthPageConfig build() {
            return new AuthPageConfig();
        }
    }
}
