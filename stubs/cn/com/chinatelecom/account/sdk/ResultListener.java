/*
 * Stand-in for the China Telecom one-key login SDK (a carrier sign-in service that can't be had
 * here): its result callback, which receives the answer as JSON text.
 */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {

    void onResult(String json);
}
