/*
 * Holds two independent boolean flags, both starting as true, with plain getters and setters and
 * no synchronization.
 */
package cn.m4399.operate;

public class ToggleState {
    private boolean firstFlag = true;
    private boolean secondFlag = true;

    public boolean getSecondFlag() {
        return secondFlag;
    }

    public boolean getFirstFlag() {
        return firstFlag;
    }

    public void setSecondFlag(boolean flag) {
        secondFlag = flag;
    }

    public void setFirstFlag(boolean flag) {
        firstFlag = flag;
    }
}
