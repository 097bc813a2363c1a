/*
 * A binder interface in the AIDL stub and proxy pattern with a single call,
 * notifyStatusChanged(status, value). Stub is the receiving side: asInterface returns the local
 * object when the binder lives in the same process and otherwise wraps it in Proxy, and onTransact
 * reads two ints for code 1. Proxy is the sending side: it writes the interface token and both
 * ints into a parcel and sends them one-way, so the caller gets no reply.
 */
package com.obvirio.epaper.magazine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//远程服务状态回调接口
public  interface IRemoteServiceCallback extends IInterface
{
	/**
	 * Declared to throw RemoteException because Proxy's call crosses a binder.
	 */
	public abstract void notifyStatusChanged(int status, int value)
			throws RemoteException;

public static abstract class Stub extends Binder
  implements IRemoteServiceCallback
{
  private static final String DESCRIPTOR = "com.obvirio.epaper.magazine.service.IRemoteServiceCallback";
  /**
   * Code 1 is the value that onTransact's case and Proxy.transact use literally.
   */
  static final int TRANSACTION_notifyStatusChanged = 1;

  public Stub()
  {
    // Registers this object under the descriptor so that queryLocalInterface finds it within the
    // same process.
    attachInterface(this, "com.obvirio.epaper.magazine.service.IRemoteServiceCallback");
  }

  public static IRemoteServiceCallback asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.obvirio.epaper.magazine.service.IRemoteServiceCallback");
    // A local hit is returned directly, with no parceling; any other non-null binder gets a new
    // Proxy.
    if ((localInterface != null) && (localInterface instanceof IRemoteServiceCallback))
      return (IRemoteServiceCallback)localInterface;
    return new IRemoteServiceCallback.Stub.Proxy(binder);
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
    default:
      // Codes this stub does not handle go to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    case 1:
      // enforceInterface checks the token Proxy wrote, and the two reads must follow Proxy's write
      // order: status, then value.
      data.enforceInterface("com.obvirio.epaper.magazine.service.IRemoteServiceCallback");
      notifyStatusChanged(data.readInt(), data.readInt());
      return true;
    // INTERFACE_TRANSACTION
    case 1598968902:
    }
    // Reached only by the interface-transaction case, which falls out of the switch; it answers
    // with the descriptor.
    reply.writeString("com.obvirio.epaper.magazine.service.IRemoteServiceCallback");
    return true;
  }

private static class Proxy
  implements IRemoteServiceCallback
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
    return "com.obvirio.epaper.magazine.service.IRemoteServiceCallback";
  }

  public void notifyStatusChanged(int status, int value)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      // The token must come first, because Stub's enforceInterface reads it before the ints.
      data.writeInterfaceToken("com.obvirio.epaper.magazine.service.IRemoteServiceCallback");
      data.writeInt(status);
      data.writeInt(value);
      // one-way call, no reply parcel
      this.mRemote.transact(1, data, null, 1);
      return;
    }
    finally
    {
      // The parcel is recycled even if transact throws.
      data.recycle();
    }
  }
}
}

}
