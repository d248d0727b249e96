/*
 * Web fragment whose page can call an "android" JavaScript object. device returns device info.
 * finishActivity reloads the login result and reports the name-auth outcome to the registered
 * listener once, clearing it afterwards; with no listener it broadcasts "close.secondary.dialog"
 * so AlCloseDialog instances close. The activity is finished straight away rather than in the
 * callback.
 */
package cn.m4399.operate.aga.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.support.app.HtmlFragment;

public class ForeignFragment extends HtmlFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The interface is added before the superclass's onViewCreated, so it already exists when
		// that step runs.
		webView.addJsInterface(new ForeignJsInterface(), "android");

		super.onViewCreated(view, savedInstanceState);
	}

	private class ForeignJsInterface {
		@JavascriptInterface
		public String device() {
			return OperateContext.getInstance().getDeviceInfo();
		}

		@JavascriptInterface
		public void finishActivity(String url) {
			OperateContext.getInstance().loadLoginResult(false, new ResultCallback<UserAccount>() {
				@Override
				public void onResult(ApiResult<UserAccount> result) {
					final OperateCenter.NameAuthSuccessListener nameAuth =
							OperateContext.getInstance().getNameAuthListener();
					if (null != nameAuth) {
						if (result.isSuccess()) {
							// A successful reload passes the account's nameAuthResult; any failure
							// is reported as a cancel.
							nameAuth.onAuthSuccess(result.getData().nameAuthResult);
						} else {
							nameAuth.onCancel();
						}
						// Clearing the listener keeps the same listener from being notified again
						// by a later call.
						OperateContext.getInstance().setNameAuthListener(null);
					} else {
						LocalBroadcastManager broadcastManager =
								LocalBroadcastManager.getInstance(AppContext.getAppContext());
						broadcastManager.sendBroadcast(new Intent("close.secondary.dialog"));
					}
				}
			});

			// This runs immediately, without waiting for the login-result callback.
			ForeignFragment.this.finishActivity();
		}
	}
}
