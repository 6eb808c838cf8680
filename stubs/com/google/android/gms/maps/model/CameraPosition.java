// Stand-in for the Google Maps camera position: target b_3 and zoom c, as the app reads them.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng b_3;
	public final float c;

	public CameraPosition(LatLng target, float zoom) {
		this.b_3 = target;
		this.c = zoom;
	}
}
