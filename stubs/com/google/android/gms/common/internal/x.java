// Stand-in for Google Play services' precondition checks (obfuscated name x): the main-thread check the map fragment makes before it asks for the map.
package com.google.android.gms.common.internal;

import android.os.Looper;

public final class x {

	private x() {
	}

	/** Throws with the given message when called off the main thread. */
	public static void b(String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(message);
		}
	}
}
