/*
 * Writes the fields of one scouting contact to the local database as a Runnable, so
 * ContactItemClickListener can post it with runOnUiThread.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.util.Log;

import biz.pridevel.paddysystem.bean.ContactMarkerClusterItem;

import java.util.Arrays;

final class ScoutingContactUpdater implements Runnable {

    final ContactsMapFragment contactsMapFragment;

    private final ContactMarkerClusterItem item;

    ScoutingContactUpdater(ContactsMapFragment contactsMapFragment, ContactMarkerClusterItem selectedItem)
    {
        this.contactsMapFragment = contactsMapFragment;
        // Only the reference is kept; the fields are read when run() executes.
        item = selectedItem;
    }

    @Override
    public final void run() {
        Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : updateNewScoutingContact() method");

        // The fourteen values are positional for query 73: the descriptive and location fields
        // first, then mId at index 12 and mSource at 13. Reordering them changes which value lands
        // in which column.
        String[] queryArgs = new String[14];

        queryArgs[0] =  item.mNome;
        queryArgs[1] = item.mIndirizzo;
        queryArgs[2] = item.mCitta;
        queryArgs[3] = item.mProv;
        queryArgs[4] = item.mCap;
        queryArgs[5] = item.mTelefono;
        queryArgs[6] = item.mEmail;
        queryArgs[7] = item.mWeb;
        queryArgs[8] = item.mLat;
        queryArgs[9] = item.mLon;
        queryArgs[10] = item.mAppresoDaNote;
        queryArgs[11] = item.mHtmlfull;
        queryArgs[12] = item.mId;
        queryArgs[13] = item.mSource;

        Log.i(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : updateNewScoutingContact() updateQuery params = "
                + Arrays.toString(queryArgs));
        contactsMapFragment.database.runQuery(73, queryArgs);

    }

}
