/*
 * Stand-in for the game-box app's AIDL callback (the game box is an outside app): the interface and
 * its Stub, as the AIDL compiler would give them, for a service this build never reaches.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISdkTaskCallback extends IInterface {

    void onGetUdId(String udid) throws RemoteException;

    /**
     * This Stub has no onTransact, so calls from another process never reach onGetUdId, unlike a
     * standard AIDL Stub.
     */
    abstract class Stub extends Binder implements ISdkTaskCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
