/*
 * Defines a Binder IPC contract with two calls: a string lookup by key, and an update that sends
 * an app name, a JSON string and flags and returns an int. Callers get an implementation through
 * Stub.asInterface, which returns the local object when it lives in the same process and otherwise
 * wraps the IBinder in a Proxy. Proxy writes the interface token and the arguments into a Parcel
 * and sends them under a transaction code. On the server side, Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the concrete subclass method, and writes a
 * no-exception marker followed by the result. Both sides must agree on the codes and on the
 * argument order.
 */
package android.app;

public interface IDeviceManager extends android.os.IInterface
{
    String getValue(String key) throws android.os.RemoteException;
    int update(String appname, String jsonStr, int updateFlags) throws android.os.RemoteException;
  
    abstract class Stub extends android.os.Binder implements android.app.IDeviceManager
    {
        /**
         * Interface token written first in each request and checked by enforceInterface; a
         * mismatch makes the server reject the call.
         */
        private static final String DESCRIPTOR = "android.app.IDeviceManager";
        /**
         * Transaction codes that select the method in onTransact; changing them on one side only
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_getValue = 1;
        static final int TRANSACTION_update = 2;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static android.app.IDeviceManager asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            // Same-process case: the local implementation is returned, so calls skip parceling
            // entirely.
            if (((iin != null) && (iin instanceof android.app.IDeviceManager))) {
                return ((android.app.IDeviceManager)iin);
            }

            return new android.app.IDeviceManager.Stub.Proxy(obj);
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code) {
            // INTERFACE_TRANSACTION answers a descriptor query and needs no interface token in the
            // request.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getValue:
                data.enforceInterface(DESCRIPTOR);
                String _result1 = this.getValue(data.readString());
                reply.writeNoException();
                reply.writeString(_result1);
                return true;
            case TRANSACTION_update:
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy.update writes them: app name, JSON string,
                // then flags.
                int _result2 = this.update(data.readString(), data.readString(),
                        data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements android.app.IDeviceManager
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public String getValue(String key) throws android.os.RemoteException
            {
                String resultStr = "";
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    // Flags 0 makes this a synchronous call that blocks until the remote side
                    // replies.
                    mRemote.transact(TRANSACTION_getValue, _data, _reply, 0);
                    // Rethrows any exception the server wrote into the reply, before the result is
                    // read.
                    _reply.readException();
                    resultStr = _reply.readString();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return resultStr;
            }

            public int update(String appname, String jsonStr, int updateFlags) throws android.os.RemoteException
            {
                int resultValue = 0;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appname);
                    _data.writeString(jsonStr);
                    _data.writeInt(updateFlags);
                    mRemote.transact(TRANSACTION_update, _data, _reply, 0);
                    _reply.readException();
                    resultValue = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return resultValue;
            }
        }
    }
}
