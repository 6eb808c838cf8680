// Stand-in for Google Maps' wrapper (named c$1 by the app) that hands marker clicks to a cluster manager.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.aa;

public final class c$1 implements aa {

	private final com.google.maps.android.a.c<?> clusterManager;

	public c$1(c map, com.google.maps.android.a.c<?> clusterManager) {
		this.clusterManager = clusterManager;
	}

	@Override
	public boolean onMarkerClick(com.google.android.gms.maps.model.c marker) {
		return clusterManager.onMarkerClick(marker);
	}
}
