// Stand-in for the marker clusterer's renderer interface (the type of ClusterManager.f).
package com.google.maps.android.a.b;

import com.google.maps.android.a.a_2;
import com.google.maps.android.a.b_2;
import com.google.maps.android.a.c;

import java.util.Set;

public interface ClusterRenderer<T extends b_2> {

	void a(c.b<T> listener);

	void a(c.c_2<T> listener);

	void a(c.d<T> listener);

	void a(c.e<T> listener);

	/** Attached to the cluster manager. */
	void b();

	/** Detached: its markers go. */
	void c();

	void onClustersChanged(Set<a_2<T>> clusters);

	boolean onMarkerClick(com.google.android.gms.maps.model.c marker);

	void onInfoWindowClick(com.google.android.gms.maps.model.c marker);
}
