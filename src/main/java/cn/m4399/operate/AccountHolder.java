/*
 * Adapts a ProxyFactory and an HttpResult to SdkSession: the session id is the result's URL,
 * validity is its success flag, the config is the result itself, and the user comes from
 * TaskSubmitterFactory for the host's application context.
 */
package cn.m4399.operate;

final class AccountHolder implements SdkSession {
    final ProxyFactory host;
    final HttpResult account;

    AccountHolder(ProxyFactory host, HttpResult account) {
        this.host = host;
        this.account = account;
    }

    @Override
    public final String getSessionId() {
        return account.getUrl();
    }

    @Override
    public final TaskSubmitter getUser() {
        return TaskSubmitterFactory.get(host.context.getApplicationContext());
    }

    @Override
    public final boolean isValid() {
        return account.isSuccess();
    }

    @Override
    public final HttpResult getConfig() {
        return account;
    }
}
