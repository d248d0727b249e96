/*
 * Obtains the device OAID through MdidSdkHelper and returns it through the OaIdSystem calls. init
 * registers a callback, and the identifier is stored only when that callback reports support with
 * a non-null supplier. The listener is then told that initialization succeeded, and until then
 * getOaId returns an empty string. initJLibrary runs JLibrary.InitEntry separately and records
 * whether it threw, which isJLibraryInit reports.
 */
package com.plugin.oaid.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.plugin.interfaces.OaIdSystem;
import com.plugin.interfaces.PluginListener;

public class OaIdManager implements OaIdSystem{
    /**
     * Set only inside the OnSupport callback; it stays null if that callback never succeeds.
     */
    private String oaid ;
    private Boolean isJbInit = false;

    @Override
    public void init(final Context context, final PluginListener pluginListener) {
        try {
            // An exception from InitSdk is printed and swallowed, and the listener is then never
            // called.
            MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                    if (_supplier == null) {
                        return;
                    }
                    if(!isSupport){
                        return;
                    }
                    oaid = _supplier.getOAID();
                    _supplier.getVAID();
                    _supplier.getAAID();
                    pluginListener.onOaIdInitResult("初始化成功");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getOaId() {
        if(!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        // Null and empty values both come back as "", so callers never receive null.
        return "";
    }

    @Override
    public boolean isJLibraryInit() {
        return isJbInit;
    }

    @Override
    public void initJLibrary(Context context) {
        try {
            JLibrary.InitEntry(context);
            // Becomes true only when InitEntry returns without throwing.
            isJbInit=true;
        }catch (Exception e) {
            e.printStackTrace();
            isJbInit=false;
        }
    }
}
