// Stand-in for the Google Maps marker options: position b_3 and icon e_3 as the app sets them; a title for markers without icon.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public LatLng b_3;
	public BitmapDescriptor e_3;
	public String title;
}
