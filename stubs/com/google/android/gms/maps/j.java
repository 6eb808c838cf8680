// Stand-in for Google Maps' UiSettings (obfuscated name j): its field a takes the toggles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.UiSettingsDelegate;

public final class j {

	public final UiSettingsDelegate a;

	j(UiSettingsDelegate delegate) {
		this.a = delegate;
	}
}
