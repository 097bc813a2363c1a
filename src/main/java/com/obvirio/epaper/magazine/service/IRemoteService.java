/*
 * Defines the binder contract between DownloadService and its clients. Stub is the service-side
 * base class that turns incoming transactions into registerCallback and unregisterCallback calls.
 * Proxy is the client-side object that packs the same calls into parcels. asInterface chooses
 * between the two, so callers always work against IRemoteService. Both sides must agree on
 * DESCRIPTOR and on the transaction numbers, since each incoming parcel is checked against the
 * descriptor before its callback binder is read.
 */
package com.obvirio.epaper.magazine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote interface of DownloadService: a client registers an IRemoteServiceCallback to be told of
 * status changes, and unregisters it again. Written in the shape the AIDL tool gives.
 */
public interface IRemoteService extends IInterface
{
	public void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

	public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteService
	{
		private static final String DESCRIPTOR = "com.obvirio.epaper.magazine.service.IRemoteService";
		/**
		 * Proxy and onTransact must use the same numbers. Codes that onTransact does not handle
		 * fall through to Binder's default handling.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_unregisterCallback = 2;

		public Stub()
		{
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it when the caller is in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a same-process binder yields the local object, anything else
		 * a Proxy that marshals calls.
		 */
		public static IRemoteService asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			if ((localInterface != null) && (localInterface instanceof IRemoteService))
				return (IRemoteService) localInterface;
			return new IRemoteService.Stub.Proxy(binder);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
				// Answers the standard interface query with the descriptor string.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_registerCallback:
				// Rejects a parcel whose interface token does not match DESCRIPTOR before any data
				// is read from it.
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder and is rewrapped through
				// IRemoteServiceCallback.Stub.asInterface before the implementation sees it.
				registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
				// Writes the no-exception header that the proxy's readException expects at the
				// start of the reply.
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallback:
				data.enforceInterface(DESCRIPTOR);
				unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteService
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				this.mRemote = remote;
			}

			public IBinder asBinder()
			{
				return this.mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public void registerCallback(IRemoteServiceCallback cb) throws RemoteException
			{
				call(TRANSACTION_registerCallback, cb);
			}

			public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException
			{
				call(TRANSACTION_unregisterCallback, cb);
			}

			private void call(int code, IRemoteServiceCallback cb) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of failing on the client
					// side.
					data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					this.mRemote.transact(code, data, reply, 0);
					// Rethrows on the client side any exception that the service wrote into the
					// reply.
					reply.readException();
				}
				finally
				{
					// Parcels come from a pool and are returned in finally, even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
