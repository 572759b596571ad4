package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * {@link android.os.IBinder}-Proxy for handling outgoing connections. Users of this class have to
 * implement its interfaces when binding to it. Requests get injected into the Remote via an
 * {@link android.os.Parcel}.
 */
public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Every request parcel must start here; the stub rejects parcels whose interface token differs
     * from its descriptor.
     */
    protected final Parcel newParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Recycles data along with the reply, so callers must not reuse data afterwards. Flags 0 waits
     * for the reply.
     */
    protected final void transact(int command, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(command, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
