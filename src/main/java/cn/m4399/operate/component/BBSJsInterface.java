/*
 * Exposes one method to WebView JavaScript that returns the logged-in user's uid, access token and
 * game client id as a JSON object string, or an empty string if building the JSON fails.
 */
package cn.m4399.operate.component;

import android.webkit.JavascriptInterface;

import cn.m4399.operate.OperateContext;
import cn.m4399.operate.UserAccount;

import org.json.JSONException;
import org.json.JSONStringer;

public class BBSJsInterface {

	@JavascriptInterface
	public String getUser() {
		UserAccount user = OperateContext.getInstance().getLoginResult();
		String ret = "";
		try {
			ret = new JSONStringer().object()
			        .key("uid").value(user.uid)
		    .key("accessToken").value(user.token)
			    .key("clientId").value(OperateContext.getInstance().getUserDetail().gameClientId)
		    .endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
