// Stand-in for the Google Maps position type (fields under their obfuscated names b_3 latitude, c longitude).
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double b_3;
	public final double c;

	/** Latitude is clamped to [-90, 90], longitude wrapped into [-180, 180). */
	public LatLng(double latitude, double longitude) {
		this.b_3 = Math.max(-90.0, Math.min(90.0, latitude));
		this.c = (longitude >= -180.0 && longitude < 180.0) ? longitude
				: ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
	}
}
