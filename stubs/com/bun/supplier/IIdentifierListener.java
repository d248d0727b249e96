/*
 * Stand-in for the device-identifier SDK's listener (an outside SDK that can't be had here).
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
