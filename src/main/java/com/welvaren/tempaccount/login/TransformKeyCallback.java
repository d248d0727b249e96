/*
 * Parses the reply to TempAccountService.transformKey, where success is error_code 2000 with a msg
 * object whose client_id and client_key go to onTransformed. Transport failures give -5 and bodies
 * flagged by StringUtil.isError give -6. Empty bodies, other codes and JSON without error_code
 * give -41, while unparsable JSON gives -99. Cancelled requests report nothing.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.callback.CancellableRequest;
import com.welvaren.tempaccount.login.callback.KeyTransformCallback;
import com.welvaren.tempaccount.util.TempLogger;
import com.welvaren.xutils.ErrorUtil;
import com.welvaren.xutils.StringUtil;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *临时手动转化秘钥 
 */
class TransformKeyCallback  extends CancellableRequest {

    final KeyTransformCallback listener;
    
    final TempAccountService owner;
    
    TransformKeyCallback(TempAccountService owner,KeyTransformCallback listener) {
    	this.owner = owner;
        this.listener = listener;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        TempLogger.logDebug("transform key = " + getTag());
    }
    
    @Override
    public void onFailure(HttpException arg0, String arg1) {
        super.onFailure(arg0, arg1);
        logFailure("temp", arg0, arg1);
        if (isCancelled()) {
            return;
        }
        
        // Without a positive code in the failure string, the message stays the generic network
        // error text.
        int errorcode = ErrorUtil.getErrorCode(arg1);
    	String msg = "网络错误";
    	if(errorcode > 0){
    		msg = ErrorUtil.getErrorMessage(owner.context,errorcode);
    	}
        if(null != listener){
        	listener.onFailed(-5, msg);
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        if (isCancelled()) {
            return;
        }
        String result = (String) responseInfo.result;
        TempLogger.logDebug("transform key succeed = " + result);
        boolean isError = StringUtil.isError(result);
        if (isError) {
            if(null != listener){
            	int errorcode = ErrorUtil.getErrorCode(result);
            	String msg = "";
            	if(errorcode > 0){
            		msg = ErrorUtil.getErrorMessage(owner.context, errorcode);
            	}
            	listener.onFailed(-6, msg);
            }
            return;
        }
        // Checked before parsing, so an empty body reports -41 with no message instead of failing
        // as JSON.
        if(StringUtil.isEmpty(result)){
        	if(null != listener){
        		listener.onFailed(-41, "");
        	}
        	return;
        }
        JSONObject bjCallJson;
		try {
			bjCallJson = new JSONObject(result);
			if(bjCallJson.has("error_code")){
	        	int error = bjCallJson.getInt("error_code");
	        	// 2000 is the success code here; for example
	        	// {"error_code":2000,"msg":{"client_id":"a","client_key":"b"}} gives
	        	// onTransformed("a","b").
	        	if(error == 2000){
	        		// A missing msg, client_id or client_key throws and ends in the -99 branch
	        		// below.
	        		JSONObject second = bjCallJson.getJSONObject("msg");
	        		String clientId = second.getString("client_id");
	        		String clientKey = second.getString("client_key");
	        		if(null != listener){
	        			listener.onTransformed(clientId, clientKey);
	        		}
	        	} else{ //获取秘钥失败
	        		if(null != listener){
	        			// Other codes map through describeError; for example 1004 gives the
	        			// no-game-mapping text.
	        			listener.onFailed(-41, owner.describeError(error));
	        		}
	        	}
	        	
	        	return;
	        
	        }
			// Valid JSON without error_code is not accepted as a result.
			if(null != listener){
	    		listener.onFailed(-41, "result is not expect");
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
			if(null != listener){
	    		listener.onFailed(-99, "");
	    	}
		}
        
    }
}
