// Stand-in for the marker clusterer's Cluster (obfuscated name a_2): items that lie close, drawn at the first one's place.
package com.google.maps.android.a;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public final class a_2<T extends b_2> {

	private final LatLng position;
	private final Collection<T> items;

	a_2(LatLng position, Collection<T> items) {
		this.position = position;
		this.items = items;
	}

	/** Where the cluster is drawn. */
	public LatLng a() {
		return position;
	}

	/** Its items. */
	public Collection<T> b() {
		return items;
	}

	/** How many items it holds. */
	public int c() {
		return items.size();
	}
}
