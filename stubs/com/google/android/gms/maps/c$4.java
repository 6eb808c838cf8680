// Stand-in for Google Maps' wrapper (named c$4 by the app) that hands my-location changes to the app's listener.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.internal.ad;

public final class c$4 implements ad {

	private final c.e listener;

	public c$4(c map, c.e listener) {
		this.listener = listener;
	}

	@Override
	public void onMyLocationChange(Location location) {
		listener.a(location);
	}
}
