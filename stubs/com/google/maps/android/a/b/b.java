// Stand-in for the marker clusterer's DefaultClusterRenderer (obfuscated name b): it draws a cluster as one marker with its
// size, or each of its items as a marker of its own, and calls the listeners for taps on them.
package com.google.maps.android.a.b;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.a.a_2;
import com.google.maps.android.a.b_2;
import com.google.maps.android.a.c;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class b<T extends b_2> implements ClusterRenderer<T> {

	private final c<T> clusterManager;
	private final Map<com.google.android.gms.maps.model.c, T> itemMarkers = new HashMap<com.google.android.gms.maps.model.c, T>();
	private final Map<com.google.android.gms.maps.model.c, a_2<T>> clusterMarkers = new HashMap<com.google.android.gms.maps.model.c, a_2<T>>();
	private c.b<T> clusterClickListener;
	private c.c_2<T> clusterInfoWindowClickListener;
	private c.d<T> itemClickListener;
	private c.e<T> itemInfoWindowClickListener;

	public b(Context context, com.google.android.gms.maps.c map, c<T> clusterManager) {
		this.clusterManager = clusterManager;
	}

	/** Before an item's marker is added: the options may be changed. */
	protected void a(T item, MarkerOptions markerOptions) {
	}

	/** Whether a cluster is drawn as one marker. */
	protected boolean a(a_2<T> cluster) {
		return cluster.c() > 1;
	}

	/** After the markers of a clustering are drawn. */
	protected void a() {
	}

	@Override
	public void a(c.b<T> listener) {
		clusterClickListener = listener;
	}

	@Override
	public void a(c.c_2<T> listener) {
		clusterInfoWindowClickListener = listener;
	}

	@Override
	public void a(c.d<T> listener) {
		itemClickListener = listener;
	}

	@Override
	public void a(c.e<T> listener) {
		itemInfoWindowClickListener = listener;
	}

	/** Nothing to set up: the cluster manager hands the map's taps to its current renderer. */
	@Override
	public void b() {
	}

	@Override
	public void c() {
		removeMarkers();
	}

	@Override
	public void onClustersChanged(Set<a_2<T>> clusters) {
		removeMarkers();
		for (a_2<T> cluster : clusters) {
			if (a(cluster)) {
				MarkerOptions options = new MarkerOptions();
				options.b_3 = cluster.a();
				options.title = String.valueOf(cluster.c());
				clusterMarkers.put(clusterManager.c.addMarker(options), cluster);
			} else {
				for (T item : cluster.b()) {
					MarkerOptions options = new MarkerOptions();
					options.b_3 = item.getPosition();
					a(item, options);
					itemMarkers.put(clusterManager.b.addMarker(options), item);
				}
			}
		}
		a();
	}

	@Override
	public boolean onMarkerClick(com.google.android.gms.maps.model.c marker) {
		if (clusterMarkers.containsKey(marker)) {
			return clusterClickListener != null && clusterClickListener.a(clusterMarkers.get(marker));
		}
		return itemMarkers.containsKey(marker) && itemClickListener != null && itemClickListener.a(itemMarkers.get(marker));
	}

	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.c marker) {
		if (clusterMarkers.containsKey(marker) && clusterInfoWindowClickListener != null) {
			clusterInfoWindowClickListener.a(clusterMarkers.get(marker));
		} else if (itemMarkers.containsKey(marker) && itemInfoWindowClickListener != null) {
			itemInfoWindowClickListener.a(itemMarkers.get(marker));
		}
	}

	private void removeMarkers() {
		clusterManager.b.a();
		clusterManager.c.a();
		itemMarkers.clear();
		clusterMarkers.clear();
	}
}
