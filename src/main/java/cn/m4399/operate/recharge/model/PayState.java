/*
 * Three payment outcomes with codes 1 to 3, each with a localized label read from string resources
 * when the constants are initialized. fromCode maps a code back to its constant, and toString
 * returns the label.
 */
package cn.m4399.operate.recharge.model;

import cn.m4399.operate.ResourceUtil;

public enum PayState {
    SUCCESS(1), FAILED(2), PROCESSING(3);

    private int code;
    private String label;

    /**
     * The label is resolved once, at class initialization; for any code other than 1, 2 or 3 it
     * stays null.
     */
    PayState(int code) {
        this.code = code;
        switch (code) {
            case 1:
                label = ResourceUtil.getStringValue(
                        ResourceUtil.getStringRes("m4399_rec_refresh_pay_state_success"));
                break;
            case 2:
                label = ResourceUtil.getStringValue(
                        ResourceUtil.getStringRes("m4399_rec_refresh_pay_state_failed"));
                break;
            case 3:
                label = ResourceUtil.getStringValue(
                        ResourceUtil.getStringRes("m4399_rec_refresh_pay_state_processing"));
                break;
            default:
                break;
        }
    }

    PayState(int type, String label) {
        code = type;
        this.label = label;
    }

    /**
     * Returns null for any code outside 1 to 3, so callers must check the result.
     */
    public static PayState fromCode(int type) {
        switch (type) {
            case 1:
                return SUCCESS;
            case 2:
                return FAILED;
            case 3:
                return PROCESSING;
            default:
                break;
        }

        return null;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Compares codes, so only SUCCESS returns true.
     */
    public boolean isSuccess() {
        return code == SUCCESS.getCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
