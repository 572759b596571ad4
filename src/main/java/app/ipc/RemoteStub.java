package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * {@link android.os.IBinder}-Stub for handling incoming connections. This class has to be
 * overridden to determine the {@link RemoteProxy}. Using this stub is like using an
 * {@link android.os.Handler} that takes a {@link Parcel} as an Argument. When using within an
 * {@link android.app.Service} has to be contained inside the service to override its
 * onBind-Function.
 */
public class RemoteStub extends Binder implements IInterface {
    /**
     * Registers this stub so queryLocalInterface with the same descriptor returns it to callers in
     * the same process.
     */
    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // subclasses handle their own transaction codes here
    protected boolean handleTransaction(int command, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public boolean onTransact(int command, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // Codes up to IBinder.LAST_CALL_TRANSACTION are user calls and must carry the interface
        // token. Higher codes go to Binder's built-in handling first, and reach handleTransaction
        // only if that declines them.
        if (command <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else {
            handled = super.onTransact(command, data, reply, flags);
        }
        if (handled) return true;
        return handleTransaction(command, data, reply, flags);
    }
}
