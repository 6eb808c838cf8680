// Stand-in for Google Maps' SupportMapFragment (obfuscated name i): a support fragment whose view is the plain map of
// MapDelegate. The map reaches the callbacks queued in e_3.e, on the main thread, once the fragment has started.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.internal.MapDelegate;

import java.util.ArrayList;
import java.util.List;

public class i extends Fragment {

	protected final b e_3 = new b();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapDelegate delegate = new MapDelegate(getActivity());
		e_3.a = new a(new c(delegate));
		return delegate.getView();
	}

	@Override
	public void onStart() {
		super.onStart();
		for (e callback : e_3.e) {
			e_3.a.a(callback);
		}
		e_3.e.clear();
	}

	/** The map of this fragment, once its view exists (a), and the callbacks waiting for it (e). */
	public static final class b {
		public a a;
		public final List<e> e = new ArrayList<e>();
	}

	/** The created map: hands it to a callback. */
	public static final class a {
		private final c map;

		a(c map) {
			this.map = map;
		}

		/** Posted, so the callback runs after the host's current lifecycle step. */
		public void a(final e callback) {
			new Handler(Looper.getMainLooper()).post(() -> callback.a(map));
		}
	}
}
