// Stand-in for Google Maps' wrapper (named c$3 by the app) that asks an info window adapter, here the marker manager.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.internal.q;

public final class c$3 implements q {

	private final c.a_2 adapter;

	public c$3(c map, c.a_2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public View getInfoWindow(com.google.android.gms.maps.model.c marker) {
		return adapter.a(marker);
	}

	@Override
	public View getInfoContents(com.google.android.gms.maps.model.c marker) {
		return adapter.b(marker);
	}
}
