/*
 * Records the item passed to a() as the fragment's selectedItem. For a scouting item in explore
 * mode, it fetches the contact's details from the endpoint, waits for the response on the calling
 * thread, parses it with Gson and puts the downloaded contact in selectedItem for the info window
 * and ContactItemClickListener. Any failure clears selectedItem and shows an alert.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;

import biz.pridevel.paddysystem.bean.ContactMarkerClusterItem;
import biz.pridevel.paddysystem.bean.ScoutingMarkerInfoResultModel;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.a.b_2;

import java.util.concurrent.ExecutionException;

final class ScoutingItemClickListener implements com.google.maps.android.a.c.d {

    final ContactsMapFragment contactsMapFragment;

    ScoutingItemClickListener(ContactsMapFragment contactsMapFragment)
    {
        this.contactsMapFragment = contactsMapFragment;
    }

    @Override
    public final boolean a(b_2 item) {

        ContactMarkerClusterItem cmci = (ContactMarkerClusterItem) item;
        Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " onClusterItemClick() mClusterManager method");

        // Set before the scouting check, so a non-scouting click still replaces any earlier
        // selection, and the check below reads this new value.
        contactsMapFragment.selectedItem = cmci;

        String msg = contactsMapFragment.getResources().getString(
                R.string.contact_map_scouting_info_wait_label);
        // The dialog is created on every click but shown only in the scouting branch; otherwise
        // the isShowing check makes the closing dismiss do nothing.
        final ProgressDialog progressDialog = new ProgressDialog(contactsMapFragment.getActivity());
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);

        if (contactsMapFragment.exploreMode && contactsMapFragment.scoutingLoaded && contactsMapFragment.selectedItem != null && contactsMapFragment.selectedItem.mState.equalsIgnoreCase("S")) {
            progressDialog.show();
            Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " loadScoutingMarkerInfo() method");

            // Start a new request only if none is still running
            if ((contactsMapFragment.pendingRequest == null)
                    || contactsMapFragment.pendingRequest.isDone() || contactsMapFragment.pendingRequest.isCancelled()) {
                // Example: mId 42 gives endpointUrl + "scouting/42" with mSource added as the
                // encoded msource query value.
                String markerInfoScoutingUri = Uri.parse(contactsMapFragment.endpointUrl + "scouting/"
                        + contactsMapFragment.selectedItem.mId).buildUpon()
                        .appendQueryParameter("msource", contactsMapFragment.selectedItem.mSource)
                        .build().toString();

                Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " markerInfoScoutingUri = "
                        + markerInfoScoutingUri);

                contactsMapFragment.pendingRequest = com.a.b.j.a(contactsMapFragment.getActivity())
                        .b(markerInfoScoutingUri)
                        .b()
                        .a(new ScoutingInfoCallback(contactsMapFragment));
            }
            String loadScoutingResult = null;
            ScoutingMarkerInfoResultModel result = null;
            if (contactsMapFragment.pendingRequest != null) {
                try {
                    // get() blocks until the request finishes. A request failure surfaces as
                    // ExecutionException, and a null response or JSON that fails to parse leaves
                    // result null.
                    loadScoutingResult = contactsMapFragment.pendingRequest.get();
                    Gson gson = new Gson();
                    result = gson.fromJson(loadScoutingResult, ScoutingMarkerInfoResultModel.class);
                } catch (JsonSyntaxException e2) {
                    Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " onClusterItemClick() JsonSyntaxException");
                } catch (InterruptedException e) {
                    Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " onClusterItemClick() InterruptedException");
                } catch (ExecutionException e1) {
                    Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " onClusterItemClick() ExecutionException");
                }
            }
            // A missing result and an unsuccessful one are handled the same way: clear the
            // selection, close the dialog, alert and return true.
            if (result == null) {
                contactsMapFragment.selectedItem = null;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtils.showAlert(
                        contactsMapFragment.getActivity(),
                        null,
                        contactsMapFragment.getActivity().getResources().getString(
                                R.string.contact_map_scouting_info_warn_label));

                return true;
            }
            if (!result.success) {
                contactsMapFragment.selectedItem = null;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtils.showAlert(
                        contactsMapFragment.getActivity(),
                        null,
                        contactsMapFragment.getActivity().getResources().getString(
                                R.string.contact_map_scouting_info_warn_label));

                return true;
            }
            // The downloaded contact replaces the clicked marker's item, so later reads of
            // selectedItem see its full fields.
            contactsMapFragment.selectedItem = result.result;
            Log.d(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : loadScoutingMarkerInfo() result = " + loadScoutingResult);

        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Reached by non-scouting clicks and by successful scouting loads; both return false.
        return false;
    }
}
