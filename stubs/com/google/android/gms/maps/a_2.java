// Stand-in for Google Maps' CameraUpdate (obfuscated name a_2): the camera position it moves to, in its field a.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class a_2 {

	public final CameraPosition a;

	a_2(CameraPosition position) {
		this.a = position;
	}
}
