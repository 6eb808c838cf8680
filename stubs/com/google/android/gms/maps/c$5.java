// Stand-in for Google Maps' wrapper (named c$5 by the app) that hands camera changes to a cluster manager.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.s;
import com.google.android.gms.maps.model.CameraPosition;

public final class c$5 implements s {

	private final com.google.maps.android.a.c<?> clusterManager;

	public c$5(c map, com.google.maps.android.a.c<?> clusterManager) {
		this.clusterManager = clusterManager;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		clusterManager.onCameraChange(position);
	}
}
