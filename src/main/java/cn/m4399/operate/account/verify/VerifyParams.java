/*
 * String key-value map of verification params; add returns VerifyParams so presenters can chain
 * calls.
 */
package cn.m4399.operate.account.verify;

import cn.m4399.operate.KeyValueMap;

/**
 * Encapsulates verify parameters.
 */
public class VerifyParams extends KeyValueMap<String, String> {
    @Override
    public VerifyParams add(String key, String value) {
        super.add(key, value);
        return this;
    }
}
