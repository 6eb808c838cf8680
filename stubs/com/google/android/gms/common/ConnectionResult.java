// Stand-in for Google Play services' result codes of the availability check.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

	private ConnectionResult() {
	}
}
