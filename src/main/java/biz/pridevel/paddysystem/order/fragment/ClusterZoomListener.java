/*
 * Applies a camera update to the fragment's shared map when a cluster is passed to a(), built from
 * the cluster's a() value and a level four above the map's c value, rounded down.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.os.RemoteException;

import biz.pridevel.paddysystem.bean.ContactMarkerClusterItem;

final class ClusterZoomListener
        implements com.google.maps.android.a.c.b<ContactMarkerClusterItem> {

    final ContactsMapFragment contactsMapFragment;

    ClusterZoomListener(ContactsMapFragment contactsMapFragment)
    {
        this.contactsMapFragment = contactsMapFragment;
    }

    @Override
    public final boolean a(com.google.maps.android.a.a_2<ContactMarkerClusterItem> c) {

        //Zoom into the cluster
        com.google.android.gms.maps.c googleMap = contactsMapFragment.map;
        // Example: a c value of 11.3 gives 15.3, and Math.floor makes it 15.0.
        com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b.a(c.a(),
                (float) (Math.floor(contactsMapFragment.map.a().c + 4.0F)));
        // Returns true only once the call succeeds; a RemoteException is rethrown wrapped in
        // com.google.android.gms.maps.model.d.
        try {
            googleMap.a.a(cameraUpdate.a, 500, null);
            return true;
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
    }
}
