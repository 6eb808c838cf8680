// Stand-in for the marker clusterer's ClusterManager (obfuscated name c): it keeps the items, groups them at the map's
// zoom (again whenever the zoom changes) and hands the groups to its renderer f, which draws them and calls the listeners.
package com.google.maps.android.a;

import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class c<T extends b_2> {

	public final com.google.maps.android.a_2 a;
	public final com.google.maps.android.a_2.a b;
	public final com.google.maps.android.a_2.a c;
	public final ClusterAlgorithm<T> d = new ClusterAlgorithm<T>();
	public final ReadWriteLock e = new ReentrantReadWriteLock();
	public com.google.maps.android.a.b.ClusterRenderer<T> f;
	public d<T> g;
	public c_2<T> h;
	public e<T> i;
	public b<T> j;
	private final com.google.android.gms.maps.c map;
	private float clusteredZoom = -1;

	public c(Context context, com.google.android.gms.maps.c map) {
		this.map = map;
		a = new com.google.maps.android.a_2(map);
		b = a.newCollection();
		c = a.newCollection();
		f = new com.google.maps.android.a.b.b<T>(context, map, this);
	}

	public void a(T item) {
		e.writeLock().lock();
		try {
			d.add(item);
		} finally {
			e.writeLock().unlock();
		}
	}

	/** Groups the items at the map's zoom and redraws them. */
	public void a() {
		clusteredZoom = map.a().c;
		Set<a_2<T>> clusters;
		e.readLock().lock();
		try {
			clusters = d.clusters(clusteredZoom);
		} finally {
			e.readLock().unlock();
		}
		f.onClustersChanged(clusters);
	}

	public void onCameraChange(CameraPosition position) {
		if (position.c != clusteredZoom) {
			a();
		}
	}

	public boolean onMarkerClick(com.google.android.gms.maps.model.c marker) {
		return f.onMarkerClick(marker);
	}

	public void onInfoWindowClick(com.google.android.gms.maps.model.c marker) {
		f.onInfoWindowClick(marker);
	}

	/** Cluster click: true when handled. */
	public interface b<T extends b_2> {
		boolean a(a_2<T> cluster);
	}

	/** Cluster info window click. */
	public interface c_2<T extends b_2> {
		void a(a_2<T> cluster);
	}

	/** Item click: true when handled, false to show the item's info window. */
	public interface d<T extends b_2> {
		boolean a(T item);
	}

	/** Item info window click. */
	public interface e<T extends b_2> {
		void a(T item);
	}
}
