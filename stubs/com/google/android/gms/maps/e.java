// Stand-in for Google Maps' OnMapReadyCallback (obfuscated name e).
package com.google.android.gms.maps;

public interface e {

	void a(c googleMap);
}
