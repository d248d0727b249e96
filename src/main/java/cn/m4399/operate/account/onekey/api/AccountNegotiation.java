/*
 * Lets the caller choose among several accounts bound to one phone number.
 */
package cn.m4399.operate.account.onekey.api;

import java.util.List;

/**
 * Asked when the phone number has several accounts: the chosen candidate calls onSelected.
 */
public interface AccountNegotiation {

    void onMultiAccount(String title, List<AccountCandidate> accounts);
}
