/*
 * Opens ContactFormActivity for a clicked contact item. When a downloaded scouting contact is
 * selected in explore mode, it first clears the new-contact form, stores that contact and opens
 * the form for a new record instead.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.content.Intent;
import android.util.Log;

import biz.pridevel.paddysystem.bean.ContactMarkerClusterItem;
import biz.pridevel.paddysystem.order.activity.ContactFormActivity;

import com.google.maps.android.a.b_2;

final class ContactItemClickListener
        implements com.google.maps.android.a.c.e {

    final ContactsMapFragment contactsMapFragment;

    ContactItemClickListener(ContactsMapFragment contactsMapFragment)
    {
        this.contactsMapFragment = contactsMapFragment;
    }

    @Override
    public final void a(b_2 item) {
        ContactMarkerClusterItem cmci = (ContactMarkerClusterItem) item;
        Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " onClusterItemClick() mClusterManager method");
        Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " onClick() New/Edit Contact method");

        // B - Gestione le scoutinglist
        Intent intent = new Intent(contactsMapFragment.getActivity(), ContactFormActivity.class);

        // All four checks must hold. This branch ignores the clicked item and uses only
        // selectedItem, which ScoutingItemClickListener replaced with the downloaded details.
        if (contactsMapFragment.exploreMode
                && contactsMapFragment.scoutingLoaded
                && contactsMapFragment.selectedItem != null
                && contactsMapFragment.selectedItem.mState.equalsIgnoreCase("S")) {

            // C - Clear form and insert new contact on db
            contactsMapFragment.database.clearNewContactQuery(contactsMapFragment.newContactsSql);
            // The runnable captures the current selectedItem reference and writes its fields with
            // query 73; clearing with newContactsSql runs before it is posted.
            contactsMapFragment.getActivity().runOnUiThread(
                    new ScoutingContactUpdater(contactsMapFragment, contactsMapFragment.selectedItem));

            intent.putExtra("id", "new");
        } else {
            intent.putExtra("id", cmci.mId);
        }
        contactsMapFragment.startActivity(intent);
    }
}
