package cn.m4399.operate;

import cn.m4399.operate.recharge.model.PayRequest;

/**
 * Callback of a pay process.
 */
public interface PayCallback {
    void onStateChanged(int state);

    void onResult(PayRequest result);

    void onCompleted();

    /**
     * Empty implementation, so a caller overrides only the callbacks it needs.
     */
    class PayCallbackAdapter implements PayCallback {
        @Override
        public void onStateChanged(int result) {
            // Implement this method if need.
        }

        @Override
        public void onResult(PayRequest result) {
            // Implement this method if need.
        }

        @Override
        public void onCompleted() {
            // Implement this method if need.
        }
    }
}
