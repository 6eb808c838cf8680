// Stand-in for the Google Maps UI settings toggles (zoom controls, compass, my-location button): the plain map view has no
// controls, so they change nothing.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

public final class UiSettingsDelegate {

	public void a(boolean enabled) throws RemoteException {
	}

	public void b(boolean enabled) throws RemoteException {
	}

	public void c(boolean enabled) throws RemoteException {
	}
}
