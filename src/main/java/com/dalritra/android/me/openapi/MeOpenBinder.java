/*
 * 按 aidl 生成代码的样式手写（构建中没有 aidl 工具）。接口定义：
 * interface MeOpenBinder {
 *     String getSubToken(String packageName, String appKey);
 *     String getFollowedAppListByJson(String packageName);
 *     String getAccount(String packageName);
 *     void refreshAppList(String packageName);
 *     String getUltraMeIp(String packageName);
 *     String getAccountName(String packageName);
 * }
 */
package com.dalritra.android.me.openapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the open service, with six calls that each take the caller's package name;
 * getSubToken also takes an app key, refreshAppList returns nothing and the others return a
 * string.
 */
public interface MeOpenBinder extends IInterface {

	/**
	 * Service side: subclass Stub and implement the six methods; onTransact unpacks incoming
	 * transactions and dispatches them to those methods.
	 */
	public static abstract class Stub extends Binder implements MeOpenBinder {
		/**
		 * Interface token that every Proxy call writes first and that enforceInterface checks on
		 * the service side, so both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.dalritra.android.me.openapi.MeOpenBinder";

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus the method's position, shared by Proxy and
		 * onTransact, so both sides must agree on the numbering.
		 */
		static final int TRANSACTION_getSubToken = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getFollowedAppListByJson = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getAccount = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_refreshAppList = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getUltraMeIp = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getAccountName = IBinder.FIRST_CALL_TRANSACTION + 5;

		/**
		 * Registers this object under DESCRIPTOR so that asInterface in the same process gets it
		 * back directly.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, and a same-process binder that already implements the
		 * interface is returned as is, skipping parceling. Anything else is wrapped in a Proxy
		 * that sends transactions.
		 */
		public static MeOpenBinder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof MeOpenBinder) {
				return (MeOpenBinder) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			String result;
			switch (code) {
				// A framework query for the interface is answered with the descriptor only.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getSubToken:
					// Rejects a parcel whose token is not DESCRIPTOR before reading arguments; the
					// two strings are read in the order Proxy wrote them, package name and then
					// app key.
					data.enforceInterface(DESCRIPTOR);
					result = getSubToken(data.readString(), data.readString());
					break;
				case TRANSACTION_getFollowedAppListByJson:
					data.enforceInterface(DESCRIPTOR);
					result = getFollowedAppListByJson(data.readString());
					break;
				case TRANSACTION_getAccount:
					data.enforceInterface(DESCRIPTOR);
					result = getAccount(data.readString());
					break;
				case TRANSACTION_refreshAppList:
					data.enforceInterface(DESCRIPTOR);
					refreshAppList(data.readString());
					// No return value, so only the no-exception header is written, matching Proxy,
					// which reads nothing after readException.
					reply.writeNoException();
					return true;
				case TRANSACTION_getUltraMeIp:
					data.enforceInterface(DESCRIPTOR);
					result = getUltraMeIp(data.readString());
					break;
				case TRANSACTION_getAccountName:
					data.enforceInterface(DESCRIPTOR);
					result = getAccountName(data.readString());
					break;
				default:
					// Unknown codes go to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
			// Shared tail for the string-returning cases: the exception header first, then the
			// result, which is the order Proxy reads them.
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}

		private static class Proxy implements MeOpenBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * 发出一次调用：依次写入字符串参数，returns 为 false 时不读返回值
			 */
			private String call(int code, boolean returns, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (String arg : args) {
						data.writeString(arg);
					}
					mRemote.transact(code, data, reply, 0);
					// Rethrows any exception the service reported, before the result is read.
					reply.readException();
					return returns ? reply.readString() : null;
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getSubToken(String packageName, String appKey) throws RemoteException {
				return call(TRANSACTION_getSubToken, true, packageName, appKey);
			}

			@Override
			public String getFollowedAppListByJson(String packageName) throws RemoteException {
				return call(TRANSACTION_getFollowedAppListByJson, true, packageName);
			}

			@Override
			public String getAccount(String packageName) throws RemoteException {
				return call(TRANSACTION_getAccount, true, packageName);
			}

			@Override
			public void refreshAppList(String packageName) throws RemoteException {
				call(TRANSACTION_refreshAppList, false, packageName);
			}

			@Override
			public String getUltraMeIp(String packageName) throws RemoteException {
				return call(TRANSACTION_getUltraMeIp, true, packageName);
			}

			@Override
			public String getAccountName(String packageName) throws RemoteException {
				return call(TRANSACTION_getAccountName, true, packageName);
			}
		}
	}

	/**
	 * Through Proxy, every method can throw RemoteException when the service process cannot be
	 * reached.
	 */
	public String getSubToken(String packageName, String appKey) throws RemoteException;

	public String getFollowedAppListByJson(String packageName) throws RemoteException;

	public String getAccount(String packageName) throws RemoteException;

	public void refreshAppList(String packageName) throws RemoteException;

	public String getUltraMeIp(String packageName) throws RemoteException;

	public String getAccountName(String packageName) throws RemoteException;
}
