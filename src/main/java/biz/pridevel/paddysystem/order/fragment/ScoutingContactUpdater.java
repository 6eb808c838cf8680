package biz.pridevel.paddysystem.order.fragment;

import android.util.Log;

import biz.pridevel.paddysystem.bean.ContactMarkerClusterItem;

import java.util.Arrays;

/**
 * Writes a scouting contact's details into the new-contact row that ContactItemClickListener has
 * just cleared.
 */
final class ScoutingContactUpdater implements Runnable {

    final ContactsMapFragment contactsMapFragment;

    private final ContactMarkerClusterItem item;

    ScoutingContactUpdater(ContactsMapFragment contactsmapfragment1, ContactMarkerClusterItem selectedItem)
    {
        contactsMapFragment = contactsmapfragment1;
        item = selectedItem;
    }

    @Override
    public final void run() {
        Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : updateNewScoutingContact() method");

        // Index order must match the placeholders of query 73. Fields go first, then id at 12 and
        // source at 13.
        String[] quser = new String[14];

        quser[0] =  item.mNome;
        quser[1] = item.mIndirizzo;
        quser[2] = item.mCitta;
        quser[3] = item.mProv;
        quser[4] = item.mCap;
        quser[5] = item.mTelefono;
        quser[6] = item.mEmail;
        quser[7] = item.mWeb;
        quser[8] = item.mLat;
        quser[9] = item.mLon;
        quser[10] = item.mAppresoDaNote;
        quser[11] = item.mHtmlfull;
        quser[12] = item.mId;
        quser[13] = item.mSource;

        Log.i(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : updateNewScoutingContact() updateQuery params = "
                + Arrays.toString(quser));
        contactsMapFragment.database.runQuery(73, quser);

    }

}
