/*
 * Handles the reply to the temp-key request sent by TempAccountService.fetchKey and reports to
 * KeyFetchCallback exactly once, unless the request was cancelled or the listener is null.
 * Transport failures give -5, and a body flagged by StringUtil.isError gives -6. A JSON body with
 * error_code gives -21 with error_msg. A missing or empty sykey gives -99 or -22; otherwise
 * onKeyFetched receives the key.
 */
package com.welvaren.tempaccount.login;

import android.text.TextUtils;

import com.welvaren.tempaccount.login.callback.CancellableRequest;
import com.welvaren.tempaccount.login.callback.KeyFetchCallback;
import com.welvaren.tempaccount.util.TempLogger;
import com.welvaren.xutils.ErrorUtil;
import com.welvaren.xutils.StringUtil;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一步,获取秘钥
 */
class GetKeyCallback extends CancellableRequest {

    final KeyFetchCallback listener;
	final TempAccountService owner;
	
    GetKeyCallback(TempAccountService owner, KeyFetchCallback listener) {
        this.owner = owner;
    	this.listener = listener;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        TempLogger.logDebug("getKeyFromNet = " + getTag());
    }
    
    @Override
    public void onFailure(HttpException arg0, String arg1) {
        super.onFailure(arg0, arg1);
        // Logged before the cancel check, so failures of cancelled requests still appear in the
        // log.
        logFailure("tempAccount", arg0, arg1);
        if (isCancelled()) {
            return;
        }
        if(null != listener){
        	listener.onFailed(-5, arg1);
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        if (isCancelled()) {
            return;
        }
        String result = (String) responseInfo.result;
        TempLogger.logDebug("getKeyFromNet succeed = " + result);
        boolean isError = StringUtil.isError(result);
        if (isError) {
            if(null != listener){
            	int errorCode = ErrorUtil.getErrorCode(result);
            	String msg = "";
            	// Only a positive code has a localized message; otherwise the generic network text
            	// is sent with an empty second line.
            	if(errorCode > 0){
            		msg = ErrorUtil.getErrorMessage(owner.context, errorCode);
            	}
            	listener.onFailed(-6, "get data failed, please check your network"+"\n"+msg);
            }
            return;
        }
      
        if(StringUtil.isValid(result)){
        	JSONObject json;
        	try {
				json = new JSONObject(result);
				if (json.has("error_code")) { // json数据里面包含error_code,则获取key失败
		            String message ="";
		            if(json.has("error_msg")){
		            	message = json.getString("error_msg");
		            }
		            if(null != listener){
		            	listener.onFailed(-21, message);
		            }

		            } else{
		            	// getString throws when sykey is absent, which lands in the catch and ends
		            	// as -99 with the raw body; for example {"sykey":"abc"} reaches
		            	// onKeyFetched("abc").
		            	String key = json.getString("sykey");
		                if(null != listener){
		                	if(TextUtils.isEmpty(key)){
		                		listener.onFailed(-22, "the key from net is empty");
		                	} else{
		                		listener.onKeyFetched(key);
		                	}
		                }
		               
		            }
				
				return;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Reached when the body is not valid text or failed to parse; the raw body becomes the
        // message.
        if(null != listener){
    		listener.onFailed(-99, result);
        }
        
    }
}
