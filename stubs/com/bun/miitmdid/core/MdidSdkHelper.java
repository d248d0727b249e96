/*
 * Stand-in for the device-identifier SDK (an outside SDK that reads ids from the device vendor's
 * service, which can't be had here). This device's OAID is a random UUID made on first use and kept
 * in the app's preferences, so it stays the same across starts, as the vendor's id does.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    /**
     * @return 0, the SDK's "ok" code
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_device_ids", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", id).apply();
        }
        final String oaid = id;
        // OnSupport always gets true and is called before InitSdk returns, and VAID and AAID are
        // always empty, while the SDK itself reports no support on devices without the vendor's
        // service.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return 0;
    }
}
