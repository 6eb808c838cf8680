// Stand-in for the marker clusterer's grouping algorithm: at a zoom, each item not yet taken gathers the items that lie
// within a square of 100 dp around it on the screen (Web Mercator world coordinates).
package com.google.maps.android.a;

import com.google.android.gms.maps.internal.MapDelegate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ClusterAlgorithm<T extends b_2> {

	private static final double SPAN_DP = 100.0;
	private final List<T> items = new ArrayList<T>();

	/** Removes every item. */
	public void a() {
		items.clear();
	}

	public void add(T item) {
		items.add(item);
	}

	public Set<a_2<T>> clusters(float zoom) {
		double half = SPAN_DP / (256.0 * Math.pow(2.0, Math.floor(zoom))) / 2.0;
		Set<a_2<T>> clusters = new LinkedHashSet<a_2<T>>();
		boolean[] taken = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			if (taken[i]) {
				continue;
			}
			double[] center = MapDelegate.toWorld(items.get(i).getPosition());
			List<T> group = new ArrayList<T>();
			for (int k = i; k < items.size(); k++) {
				double[] point = MapDelegate.toWorld(items.get(k).getPosition());
				if (!taken[k] && Math.abs(point[0] - center[0]) <= half && Math.abs(point[1] - center[1]) <= half) {
					taken[k] = true;
					group.add(items.get(k));
				}
			}
			clusters.add(new a_2<T>(items.get(i).getPosition(), group));
		}
		return clusters;
	}
}
