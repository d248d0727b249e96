/*
 * Stand-in for the device-identifier SDK's native loader (an outside SDK that can't be had here):
 * there is no native part to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
