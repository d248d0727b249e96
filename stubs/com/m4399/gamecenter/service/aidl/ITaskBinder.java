/*
 * Stand-in for the game-box app's AIDL service interface (the game box is an outside app). Only an
 * in-process binder can be wrapped; a remote one is refused.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskBinder extends IInterface {

    void registerCallback(ISdkTaskCallback callback) throws RemoteException;

    void unregisterCallback(ISdkTaskCallback callback) throws RemoteException;

    void getGameBoxUdId() throws RemoteException;

    abstract class Stub {
        /**
         * A null or remote binder throws here, where a standard AIDL asInterface gives null or a
         * proxy.
         */
        public static ITaskBinder asInterface(IBinder binder) throws RemoteException {
            if (binder instanceof ITaskBinder) {
                return (ITaskBinder) binder;
            }
            throw new RemoteException("game box service not available");
        }
    }
}
