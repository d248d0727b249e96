/*
 * A session exposing user, config and id accessors plus a validity check.
 */
package cn.m4399.operate;

public interface SdkSession {
    TaskSubmitter getUser();

    HttpResult getConfig();

    String getSessionId();

    boolean isValid();
}
