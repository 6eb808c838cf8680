// Stand-in for Google Maps' CameraUpdateFactory (obfuscated name b).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class b {

	private b() {
	}

	/** A move to target at the given zoom. */
	public static a_2 a(LatLng target, float zoom) {
		return new a_2(new CameraPosition(target, zoom));
	}
}
