/*
 * Defines the binder contract for the service: backupFlipHome returns a list of Bundles, and
 * restoreFlipHome takes a list of Uris and returns a boolean. On the caller side Proxy writes each
 * call into a Parcel and transacts; on the service side Stub.onTransact reads it back and
 * dispatches to the implementation. asInterface returns the local object in the same process and a
 * Proxy otherwise. Both sides must agree on DESCRIPTOR and the transaction codes, and Default
 * answers null or false.
 */
package com.miui.fliphome.cloudbackup;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IBackupRestoreFlipHome extends IInterface {

	String DESCRIPTOR = "com.miui.fliphome.cloudbackup.IBackupRestoreFlipHome";

	List<Bundle> backupFlipHome() throws RemoteException;

	boolean restoreFlipHome(List<Uri> homeFileUris) throws RemoteException;


	/**
	 * Each list is written as its count, or -1 for null, then each element as a 1 followed by its
	 * data or a bare 0 for null; two Uris give 2, 1, uri, 1, uri, which matches what
	 * createTypedArrayList reads.
	 */
	class _Parcel {
		static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
			if (parcel.readInt() != 0) return creator.createFromParcel(parcel);
			else return null;
		}

		static private <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
			if (value != null) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, parcelableFlags);
			} else {
				parcel.writeInt(0);
			}
		}

		static private <T extends Parcelable> void writeTypedList(Parcel parcel, java.util.List<T> l, int parcelableFlags) {
			if (l == null) {
				parcel.writeInt(-1);
			} else {
				int N = l.size();
				parcel.writeInt(N);
				for (int i = 0; i < N; i++) {
					writeTypedObject(parcel, l.get(i), parcelableFlags);
				}
			}
		}
	}

	abstract class Stub extends Binder implements IBackupRestoreFlipHome {

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
			// in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBackupRestoreFlipHome asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IBackupRestoreFlipHome))) {
				return ((IBackupRestoreFlipHome) iin);
			}
			return new IBackupRestoreFlipHome.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * The codes are FIRST_CALL_TRANSACTION (1) and 2; caller and service must use the same
		 * numbers.
		 */
		static final int TRANSACTION_backupFlipHome = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_restoreFlipHome = (IBinder.FIRST_CALL_TRANSACTION + 1);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// enforceInterface checks the token that Proxy wrote with writeInterfaceToken and
			// throws on a mismatch.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_backupFlipHome:
					java.util.List<Bundle> _result = this.backupFlipHome();
					reply.writeNoException();
					// With PARCELABLE_WRITE_RETURN_VALUE, each ParcelFileDescriptor inside the
					// bundles closes its local copy once it has been written.
					_Parcel.writeTypedList(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					return true;
				case TRANSACTION_restoreFlipHome:
					java.util.List<Uri> _arg0;
					_arg0 = data.createTypedArrayList(Uri.CREATOR);
					boolean _result2 = this.restoreFlipHome(_arg0);
					reply.writeNoException();
					reply.writeInt(((_result2) ? (1) : (0)));
					return true;
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBackupRestoreFlipHome {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public java.util.List<Bundle> backupFlipHome() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				java.util.List<Bundle> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_backupFlipHome, _data, _reply, 0);
					// Rethrows any exception the service side reported through the reply instead
					// of a result.
					_reply.readException();
					_result = _reply.createTypedArrayList(Bundle.CREATOR);
				} finally {
					// Both parcels go back to the pool even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean restoreFlipHome(java.util.List<Uri> homeFileUris) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedList(_data, homeFileUris, 0);
					mRemote.transact(Stub.TRANSACTION_restoreFlipHome, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}


	/**
	 * Every method returns null or false and no binder is attached.
	 */
	class Default implements IBackupRestoreFlipHome {
		@Override
		public java.util.List<Bundle> backupFlipHome() throws RemoteException {
			return null;
		}

		@Override
		public boolean restoreFlipHome(List<Uri> homeFileUris) throws RemoteException {
			return false;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
