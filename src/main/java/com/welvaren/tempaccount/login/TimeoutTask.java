/*
 * Runnable that startTimeout posts on the main handler; when it runs it calls onTimeout unless
 * cancel() was called first, and a null callback makes it do nothing.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.callback.TimeoutCallback;

class TimeoutTask implements Runnable {
    private boolean cancelled;
    private TimeoutCallback callback;

	final TempAccountService owner;

    public TimeoutTask(TempAccountService owner, TimeoutCallback callback) {
        this.owner = owner;
    	this.callback = callback;
    }
    
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        if (!cancelled) {
            if(null != callback){
            	callback.onTimeout();
            }
        }
    }
}
