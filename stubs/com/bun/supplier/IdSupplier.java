/*
 * Stand-in for the device-identifier SDK's supplier (an outside SDK that can't be had here).
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
