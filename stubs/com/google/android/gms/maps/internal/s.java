// Stand-in for the Google Maps camera-change hook (obfuscated name s), held by the map stand-in.
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.CameraPosition;

public interface s {

	void onCameraChange(CameraPosition position);
}
