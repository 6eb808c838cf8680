/*
 * Completion callback for the scouting-details request started by ScoutingItemClickListener; on
 * success it only logs, because that listener reads and parses the response itself through
 * pendingRequest.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.util.Log;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;

final class ScoutingInfoCallback implements com.a.a.b.f<String> {

    final ContactsMapFragment contactsMapFragment;

    ScoutingInfoCallback(ContactsMapFragment contactsMapFragment)
    {
        this.contactsMapFragment = contactsMapFragment;
    }

    @Override
    public final void a(Exception e, String result) {
        if (e != null) {
            Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : loadScoutingMarkerInfo() method Exception");
            DialogUtils
                    .showAlert(
                            contactsMapFragment.getActivity(),
                            null,
                            contactsMapFragment.getActivity().getResources()
                                    .getString(
                                            R.string.contact_map_scouting_info_warn_label));
            // Clearing selectedItem stops ContactItemClickListener and the info window from using
            // a contact whose details failed to load.
            contactsMapFragment.selectedItem = null;
        } else {
            Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : Informazioni Contatto Scouting scaricate con successo");
        }

    }

}
