// Stand-in for the Google Maps icon factory (obfuscated name b).
package com.google.android.gms.maps.model;

public final class b {

	private b() {
	}

	/** An icon drawn from the app's drawable resource. */
	public static BitmapDescriptor a(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
