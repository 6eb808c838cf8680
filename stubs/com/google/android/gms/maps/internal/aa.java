// Stand-in for the Google Maps marker click hook (obfuscated name aa), held by the map stand-in.
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.c;

public interface aa {

	/** True when the click is handled; false lets the map show the marker's info window. */
	boolean onMarkerClick(c marker);
}
