package com.obvirio.epaper.magazine.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IRemoteServiceCallback$Stub$Proxy
  implements IRemoteServiceCallback
{
  private IBinder mRemote;

  IRemoteServiceCallback$Stub$Proxy(IBinder remote)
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
    // The parcel is returned to the pool in finally, even if transact throws.
    Parcel data = Parcel.obtain();
    try
    {
      // Token, code 1 and the write order, status then value, must match what Stub.onTransact
      // checks and reads.
      data.writeInterfaceToken("com.obvirio.epaper.magazine.service.IRemoteServiceCallback");
      data.writeInt(status);
      data.writeInt(value);
      // one-way call, no reply parcel
      this.mRemote.transact(1, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }
}
