// Stand-in for the Google Maps renderer behind GoogleMap (its field a): no tiles, a plain view that keeps the markers at their
// projected places (Web Mercator around the camera), shows an info window and calls the app's listeners on taps.
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.c;

import java.util.ArrayList;
import java.util.List;

public final class MapDelegate {

	private final MapView view;
	private final List<c> markers = new ArrayList<c>();
	private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0F);
	private q infoWindowAdapter;
	private s cameraChangeListener;
	private u infoWindowClickListener;
	private aa markerClickListener;
	private View infoWindow;

	public MapDelegate(Context context) {
		view = new MapView(context);
		view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
	}

	public View getView() {
		return view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** My-location layer: there is no location source here, so nothing is drawn or reported. */
	public void c(boolean enabled) throws RemoteException {
	}

	/** Map type: the plain view draws every type alike. */
	public void a(int type) throws RemoteException {
	}

	/** Moves the camera and tells the camera-change hook. */
	public void a(CameraPosition position) throws RemoteException {
		camera = position;
		view.requestLayout();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	/** The plain view does not animate: the camera moves at once. */
	public void a(CameraPosition position, int durationMs, Object callback) throws RemoteException {
		a(position);
	}

	/** My-location hook: without a location source it is never called. */
	public void a(ad listener) throws RemoteException {
	}

	public void a(q adapter) throws RemoteException {
		infoWindowAdapter = adapter;
	}

	public void a(s listener) throws RemoteException {
		cameraChangeListener = listener;
	}

	public void a(aa listener) throws RemoteException {
		markerClickListener = listener;
	}

	public void a(u listener) throws RemoteException {
		infoWindowClickListener = listener;
	}

	public c addMarker(MarkerOptions options) {
		final c marker = new c(options);
		markers.add(marker);
		View markerView;
		if (options.e_3 != null) {
			ImageView image = new ImageView(view.getContext());
			image.setImageResource(options.e_3.resourceId);
			markerView = image;
		} else {
			TextView label = new TextView(view.getContext());
			label.setText(options.title);
			label.setTextColor(Color.WHITE);
			label.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
			label.setPadding(12, 6, 12, 6);
			markerView = label;
		}
		markerView.setTag(marker);
		markerView.setOnClickListener(v -> onMarkerClick(marker));
		view.addView(markerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void removeMarker(c marker) {
		if (markers.remove(marker)) {
			if (infoWindow != null && infoWindow.getTag() == marker) {
				hideInfoWindow();
			}
			view.removeView(view.findViewWithTag(marker));
		}
	}

	/** Removes every marker. */
	public void clear() {
		for (c marker : new ArrayList<c>(markers)) {
			removeMarker(marker);
		}
	}

	private void onMarkerClick(c marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			showInfoWindow(marker);
		}
	}

	private void showInfoWindow(final c marker) {
		hideInfoWindow();
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
			if (contents == null && marker.title == null) {
				return;
			}
			if (contents == null) {
				TextView title = new TextView(view.getContext());
				title.setText(marker.title);
				contents = title;
			}
			FrameLayout frame = new FrameLayout(view.getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.setPadding(12, 12, 12, 12);
			frame.addView(contents);
			window = frame;
		}
		window.setTag(marker);
		window.setOnClickListener(v -> {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		infoWindow = window;
		view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
	}

	/** A position in world coordinates (0..1 each way) of the Web Mercator projection. */
	public static double[] toWorld(LatLng position) {
		double sin = Math.sin(Math.toRadians(position.b_3));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return new double[] {position.c / 360.0 + 0.5,
				0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
	}

	/** Lays each marker out at its projected place, its bottom centre on the point; the info window just above. */
	private final class MapView extends FrameLayout {

		MapView(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			double scale = 256.0 * getResources().getDisplayMetrics().density * Math.pow(2.0, camera.c);
			double[] center = toWorld(camera.b_3);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				c marker = (c) child.getTag();
				double[] point = toWorld(marker.position);
				int x = (int) Math.round((point[0] - center[0]) * scale + (right - left) / 2.0);
				int y = (int) Math.round((point[1] - center[1]) * scale + (bottom - top) / 2.0);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				int lift = child == infoWindow ? (int) (48 * getResources().getDisplayMetrics().density) : 0;
				child.layout(x - width / 2, y - height - lift, x - width / 2 + width, y - lift);
			}
		}
	}
}
