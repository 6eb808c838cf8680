// Stand-in for a Google Maps marker (obfuscated name c): what the map stand-in draws for one MarkerOptions.
package com.google.android.gms.maps.model;

public final class c {

	public final LatLng position;
	public final BitmapDescriptor icon;
	public final String title;

	public c(MarkerOptions options) {
		this.position = options.b_3;
		this.icon = options.e_3;
		this.title = options.title;
	}
}
