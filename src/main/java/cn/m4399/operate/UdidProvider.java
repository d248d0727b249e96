/*
 * Provides a device id. loadUdid uses the stored value, and only when none is stored binds a
 * service in the com.m4399.gamecenter package, asks it over the binder, and gets the answer
 * through a callback. onUdidReceived filters the result, stores a valid one and unbinds. An empty
 * id or one starting with "1000" becomes the empty string and is not stored, so a later loadUdid
 * tries the service again. storeUdid lets another source fill in the id while none is set, and
 * getUdid returns the empty string instead of null until an id arrives.
 */
package cn.m4399.operate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

/** 从 GameBox 中获取设备标识符。通过绑定 GameBox 的 service 获取设备标识符。 */
class UdidProvider {
    private static final String udidServiceAction = "com.m4399.gamecenter.aidl.channel.service";
    private static final String localUdidKey = "UdidProvider.KEY_LOCAL_UDID";
    private static final String invalidUdidPrefix = "1000";
    private static final String emptyUdid = "";

    private String udid;
    /**
     * Set on bind and cleared after unbinding, so onUdidReceived unbinds at most once per
     * connection.
     */
    private UdidServiceConnection connection;

    private class UdidServiceConnection implements ServiceConnection {
        private ITaskBinder binder;
        private final ISdkTaskCallback udidCallback = new ISdkTaskCallback.Stub() {
            @Override
            public void onGetUdId(String result) throws RemoteException {
                onUdidReceived(result);
                binder.unregisterCallback(udidCallback);
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binder = ITaskBinder.Stub.asInterface(service);
                binder.registerCallback(udidCallback);
                // This only sends the request; the id arrives later through onGetUdId.
                binder.getGameBoxUdId();
            } catch (Exception e) {
                Logger.error("Read remote udid failed: %s", e.getMessage());
                // Any failure in the exchange gives an empty id and still runs the unbind step.
                onUdidReceived(emptyUdid);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /** 绑定获取 udid 的 service */
    private void bindUdidService() {
        connection = new UdidServiceConnection();
        Intent intent = new Intent(udidServiceAction);
        // Restricting the intent to one package makes it explicit, which bindService requires on
        // recent Android versions.
        intent.setPackage("com.m4399.gamecenter");

        try {
            boolean bindResult = AppContext.getAppContext().bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
            if (!bindResult) {
                Logger.error("Setup udid service failed: %s", "bind service failed");
                udid = emptyUdid;
            }
        } catch (Exception e) {
            Logger.error("Setup udid service failed: %s", e.getMessage());
            udid = emptyUdid;
        }
    }

    private void onUdidReceived(String udid) {
        if (TextUtils.isEmpty(udid)) {
            this.udid = emptyUdid;
        } else if (udid.startsWith(invalidUdidPrefix)) {
            this.udid = emptyUdid;
        } else {
            this.udid = udid;
            StorageHelper.putString(localUdidKey, udid);
        }

        try {
            if (connection != null) {
                AppContext.getAppContext().unbindService(connection);
                connection = null;
            }
        } catch (Exception e) {
            Logger.error("Unbind udid service failed: %s", e.getMessage());
        }
    }

    public String getUdid() {
        return udid == null ? emptyUdid : udid;
    }

    public void loadUdid() {
        // 直接读本地存的值。当没有存时，会再从远程取
        String udidLocal = StorageHelper.getString(localUdidKey, emptyUdid);
        if (TextUtils.isEmpty(udidLocal)) {
            bindUdidService();
        } else {
            this.udid = udidLocal;
        }
    }

    /**
     * Stores the given udid locally, only if it is valid and no udid is set yet.
     */
    void storeUdid(String udid) {
        if (TextUtils.isEmpty(udid) || udid.startsWith(invalidUdidPrefix)) {
            return;
        }

        // The first valid id wins; an id already set, including one loaded from storage, is never
        // replaced here.
        if (TextUtils.isEmpty(this.udid)) {
            this.udid = udid;
            StorageHelper.putString(localUdidKey, udid);
        }
    }
}
