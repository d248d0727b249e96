/*
 * Holds a single flag set through setShown.
 */
package cn.m4399.operate;

/**
 * What this login session has shown: whether the user centre has been open.
 */
public class SessionState {
    private boolean shown;

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
