// Stand-in for Google Maps' GoogleMap (obfuscated name c): the map the fragment hands to the app; its renderer is the field a.
// No anonymous or local classes here: their binary names would clash with the top-level c$1 ... c$5 the app names.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.internal.MapDelegate;
import com.google.android.gms.maps.internal.UiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;

public final class c {

	public final MapDelegate a;
	private final j uiSettings = new j(new UiSettingsDelegate());

	public c(MapDelegate delegate) {
		this.a = delegate;
	}

	/** The camera position. */
	public CameraPosition a() {
		return a.getCameraPosition();
	}

	/** Removes every marker. */
	public void b() {
		a.clear();
	}

	/** The UI settings. */
	public j c() {
		return uiSettings;
	}

	/** My-location change listener. */
	public interface e {
		void a(Location location);
	}

	/** Info window adapter: a() the whole window, b() the contents of the default frame; null for the default. */
	public interface a_2 {
		View a(com.google.android.gms.maps.model.c marker);

		View b(com.google.android.gms.maps.model.c marker);
	}
}
