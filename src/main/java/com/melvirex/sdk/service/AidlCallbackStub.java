/*
 * Hand-written Binder for the IAidlCallback interface that the remote service calls back into.
 * attachInterface registers this object under its descriptor, so a same-process lookup gets it
 * directly. onTransact answers the interface query with that descriptor and, for the first call
 * code, unparcels an optional Intent and passes it to dispatchIntent.
 */
package com.melvirex.sdk.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub that receives callback intents from the ups service.
 */
public abstract class AidlCallbackStub extends Binder implements IAidlCallback {
    /**
     * Instantiates a new Callback stub.
     */
    public AidlCallbackStub() {
        attachInterface(this, "com.smartisan.sdk.core.IAIDLCallback");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
                              int flags) throws RemoteException {

        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.smartisan.sdk.core.IAIDLCallback");
                return true;
            }
            case FIRST_CALL_TRANSACTION: {
                data.enforceInterface("com.smartisan.sdk.core.IAIDLCallback");
                Intent intent;
                // A nonzero int flags that an Intent follows and 0 means the caller sent null, the
                // same layout SendTask writes for its outgoing intent.
                if (0 != data.readInt()) {
                    intent = Intent.CREATOR.createFromParcel(data);
                } else {
                    intent = null;
                }
                dispatchIntent(intent);
                reply.writeNoException();
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
