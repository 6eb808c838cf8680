// Stand-in for the Google Maps info-window click hook (obfuscated name u), held by the map stand-in.
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.c;

public interface u {

	void onInfoWindowClick(c marker);
}
