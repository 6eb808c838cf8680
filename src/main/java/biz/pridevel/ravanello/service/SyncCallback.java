package biz.pridevel.ravanello.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Status updates from SyncService to the sync screen, in the same process.
 */
public interface SyncCallback extends IInterface {

	void updateStatus(int code, String message) throws RemoteException;

	class SyncCallbackBase extends Binder implements SyncCallback {

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public void updateStatus(int code, String message) {
			onResult(code, message);
		}

		public void onResult(int code, String data) {
		}
	}
}
