/*
 * Pairs a boolean flag with a byte array, both set by the constructor and read directly by code in
 * this package.
 */
package cn.m4399.operate;

public final class CachedBytes {
    boolean flag;
    byte[] data;

    public CachedBytes(boolean flag, byte[] data) {
        this.flag = flag;
        this.data = data;
    }

    private boolean isFlag() {
        return flag;
    }

    private byte[] getData() {
        return data;
    }

    private void setFlag(boolean flag) {
        this.flag = flag;
    }

    private void setData(byte[] data) {
        this.data = data;
    }
}
