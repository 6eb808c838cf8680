// Stand-in for the Google Maps my-location change hook (obfuscated name ad), held by the map stand-in.
package com.google.android.gms.maps.internal;

import android.location.Location;

public interface ad {

	void onMyLocationChange(Location location);
}
