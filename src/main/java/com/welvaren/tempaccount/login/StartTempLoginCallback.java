/*
 * Parses the reply to TempAccountService.tempLogin and tells TempLoginCallback whether the device
 * already has a temporary account. A body with suid yields a TempUser built from suid and
 * username. A body with error_code yields -31 with the text from owner.errorMessage. Transport
 * errors give -5 and bodies flagged by StringUtil.isError give -6, and cancelled requests report
 * nothing.
 */
package com.welvaren.tempaccount.login;

import android.util.Log;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.login.callback.CancellableRequest;
import com.welvaren.tempaccount.login.callback.TempLoginCallback;
import com.welvaren.tempaccount.util.TempLogger;
import com.welvaren.xutils.ErrorUtil;
import com.welvaren.xutils.StringUtil;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二步 开始临时登录
 */
class StartTempLoginCallback  extends CancellableRequest {
    
    final TempLoginCallback listener;
    
    final TempAccountService owner;

    StartTempLoginCallback(TempAccountService owner, TempLoginCallback listener) {
    	this.owner = owner;
        this.listener = listener;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        TempLogger.logDebug("startTempLogin = " + getTag());
    }
    
    @Override
    public void onFailure(HttpException arg0, String arg1) {
        super.onFailure(arg0, arg1);
        logFailure("temp", arg0, arg1);
        if (isCancelled()) {
            return;
        }
        int errorCode = ErrorUtil.getErrorCode(arg1);
    	// Default text used when the raw failure string carries no positive error code.
    	String msg = "网络错误";
    	if(errorCode > 0){
    		msg = ErrorUtil.getErrorMessage(owner.context,errorCode);
    	}   
        if(null != listener){
        	listener.onFailed(-5, msg);
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        // Logged before the cancel check, so replies to cancelled requests are recorded too.
        logSuccess("temp", responseInfo);
        if (isCancelled()) {
            return;
        }
        String result = (String) responseInfo.result;
        TempLogger.logDebug("startTempLogin succeed = " + result);
        boolean isError = StringUtil.isError(result);
        if (isError) {
            if(null != listener){
            	int errorCode = ErrorUtil.getErrorCode(result);
            	String msg = "";
            	if(errorCode > 0){
            		msg = ErrorUtil.getErrorMessage(owner.context, errorCode);
            	}
            	listener.onFailed(-6, msg);
            }
            return;
        }
        if(StringUtil.isValid(result)){
        	JSONObject temp;
			try {
				temp = new JSONObject(result);
				if(temp.has("error_code")){
		            int errorCode = temp.getInt("error_code");
		            // For 104 with bind_account present, onSuccess receives a TempUser holding
		            // only the bound account. The code then falls through, so onFailed(-31,
		            // "设备ID已经绑定") is delivered as well and the listener sees both calls.
		            if(errorCode == 104){
		            	if(temp.has("bind_account")){
		            		String bindAccount = temp.getString("bind_account");
		            		if(null != listener){
		            			listener.onSuccess(new TempUser("", "", bindAccount));
		            		}
		            	}
		            } 
	            	if(null != listener){
	            		// Every error code maps through errorMessage; for example 103 gives the
	            		// signature failure text and 107 gives "未知错误107".
	            		listener.onFailed(-31, ""+owner.errorMessage(errorCode));
	            	}
		            return;
		        }
				if(temp.has("suid")){
					String sydid = temp.getString("suid");
					String username = "";
					if(temp.has("username")){
						username = temp.getString("username");
					}
					// An empty suid still counts as success but hands the listener null, so the
					// listener must handle a null user.
					if(StringUtil.isValid(sydid)){
						if(null != listener){
							listener.onSuccess(new TempUser(sydid, username, ""));
						}
					} else{
						Log.i("", "temp suid is empty");
						if(null != listener){
							listener.onSuccess(null);
						}
					}
					return ;
				
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Reached for invalid text, a parse failure, or JSON that has neither error_code nor suid.
        if(null != listener){
        	listener.onFailed(-99, "");
        }
        
    }
}
