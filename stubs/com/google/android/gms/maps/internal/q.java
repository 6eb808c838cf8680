// Stand-in for the Google Maps info-window adapter hook (obfuscated name q), held by the map stand-in.
package com.google.android.gms.maps.internal;

import android.view.View;

import com.google.android.gms.maps.model.c;

public interface q {

	/** The whole window, or null for the default frame. */
	View getInfoWindow(c marker);

	/** The contents of the default frame, or null for the marker's title. */
	View getInfoContents(c marker);
}
