// Stand-in for Google Maps' wrapper (named c$2 by the app) that hands info-window clicks to a cluster manager.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.u;

public final class c$2 implements u {

	private final com.google.maps.android.a.c<?> clusterManager;

	public c$2(c map, com.google.maps.android.a.c<?> clusterManager) {
		this.clusterManager = clusterManager;
	}

	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.c marker) {
		clusterManager.onInfoWindowClick(marker);
	}
}
