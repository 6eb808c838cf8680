package biz.pridevel.ravanello.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * What the sync screen asks of the bound SyncService. The service runs in the app's own process,
 * so its binder is handed over as it is.
 */
public interface SyncServiceInterface {

	void registerCallback(SyncCallback cb) throws RemoteException;

	void unregisterCallback(SyncCallback cb) throws RemoteException;

	abstract class SyncServiceStub extends Binder implements SyncServiceInterface {

		public static SyncServiceInterface asInterface(IBinder binder) {
			return (SyncServiceInterface) binder;
		}
	}
}
