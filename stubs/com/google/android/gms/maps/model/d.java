// Stand-in for Google Maps' unchecked wrapper of a RemoteException (obfuscated name d).
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class d extends RuntimeException {

	public d(RemoteException e) {
		super(e);
	}
}
