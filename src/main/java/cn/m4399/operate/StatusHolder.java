/*
 * Carries a success flag, false by default, and a message, empty by default, both read and written
 * directly as public fields.
 */
package cn.m4399.operate;

public class StatusHolder {
    public boolean success = false;
    public String message = "";

    private void setMessage(String message) {
        this.message = message;
    }

    private void setSuccess(boolean success) {
        this.success = success;
    }

    private boolean isSuccess() {
        return success;
    }

    private String getMessage() {
        return message;
    }
}
