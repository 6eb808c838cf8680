// Stand-in for the marker clusterer's MarkerManager (obfuscated name a_2): it keeps markers in collections and, as the
// map's info window adapter, asks the adapter of the collection that holds the marker.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class a_2 implements com.google.android.gms.maps.c.a_2 {

	private final com.google.android.gms.maps.c map;
	private final List<a> collections = new ArrayList<a>();

	public a_2(com.google.android.gms.maps.c map) {
		this.map = map;
	}

	public a newCollection() {
		a collection = new a();
		collections.add(collection);
		return collection;
	}

	@Override
	public View a(com.google.android.gms.maps.model.c marker) {
		a collection = collectionOf(marker);
		return collection == null || collection.d == null ? null : collection.d.a(marker);
	}

	@Override
	public View b(com.google.android.gms.maps.model.c marker) {
		a collection = collectionOf(marker);
		return collection == null || collection.d == null ? null : collection.d.b(marker);
	}

	private a collectionOf(com.google.android.gms.maps.model.c marker) {
		for (a collection : collections) {
			if (collection.markers.contains(marker)) {
				return collection;
			}
		}
		return null;
	}

	/** Markers drawn on the map together, with their info window adapter d. */
	public final class a {
		public com.google.android.gms.maps.c.a_2 d;
		private final Set<com.google.android.gms.maps.model.c> markers = new HashSet<com.google.android.gms.maps.model.c>();

		public com.google.android.gms.maps.model.c addMarker(MarkerOptions options) {
			com.google.android.gms.maps.model.c marker = map.a.addMarker(options);
			markers.add(marker);
			return marker;
		}

		/** Removes its markers from the map. */
		public void a() {
			for (com.google.android.gms.maps.model.c marker : markers) {
				map.a.removeMarker(marker);
			}
			markers.clear();
		}
	}
}
