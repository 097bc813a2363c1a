package com.obvirio.epaper.magazine.service;

import android.os.IInterface;
import android.os.RemoteException;

//远程服务状态回调接口
public  interface IRemoteServiceCallback extends IInterface
{
	/**
	 * Throws RemoteException when the call cannot reach the other process.
	 */
	public abstract void notifyStatusChanged(int status, int value)
			throws RemoteException;

}
