// Stand-in for the marker clusterer's ClusterItem (obfuscated name b_2): an item with a place on the map.
package com.google.maps.android.a;

import com.google.android.gms.maps.model.LatLng;

public interface b_2 {

	LatLng getPosition();
}
