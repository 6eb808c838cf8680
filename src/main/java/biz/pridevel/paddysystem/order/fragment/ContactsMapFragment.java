/*
 * Shows contacts from the local database as clustered map markers, with search, a filter dialog
 * and an explore mode that adds scouting contacts downloaded from the configured endpoint. The map
 * is usable only from the ready callback a(googleMap), which configures it, reads the GPS
 * position, builds the cluster manager with its renderer and click listeners, and draws the first
 * markers. loadContactsOnMap rebuilds every marker from the filter, searchQuery and, when
 * exploreMode and scoutingLoaded are both set, the downloaded list; loadScoutingList refreshes
 * that list and redraws. The package-level fields are shared with the listener classes.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import biz.pridevel.paddysystem.bean.ContactMarkerClusterItem;
import biz.pridevel.paddysystem.bean.ContactScoutingJsonModel;
import biz.pridevel.paddysystem.bean.ContactsFilterBean;
import biz.pridevel.paddysystem.bean.ScoutingListResultModel;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.utility.DialogUtils;

import com.google.android.gms.common.internal.x;
import com.google.android.gms.maps.internal.aa;
import com.google.android.gms.maps.internal.ad;
import com.google.android.gms.maps.internal.s;
import com.google.android.gms.maps.internal.u;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ContactsMapFragment extends
		com.google.android.gms.maps.i
		implements SearchView.OnQueryTextListener, com.google.android.gms.maps.e {

	public static final String TAG = ContactsMapFragment.class.getSimpleName();
	/**
	 * Set in onActivityCreated and read by loadContactsOnMap, loadScoutingList and the package's
	 * listener classes; queries are chosen by number and take positional string arguments.
	 */
	DatabaseHelper database;
	private OptionsManager settings;
    /**
     * Assigned only from the "contacts_filter" argument in setArguments; its fields feed query 68
     * and the scouting category, so it must be set before either runs.
     */
    public ContactsFilterBean contactsFilter;
	public com.google.android.gms.maps.c map;
	/**
	 * Last known position, updated by locationListener and by the GPS reading in a(googleMap).
	 */
	private Location location;
	/**
	 * Created in a(googleMap); loadContactsOnMap dereferences it, so it must not run before the
	 * map is ready.
	 */
	private com.google.maps.android.a.c<ContactMarkerClusterItem> clusterManager;
	/**
	 * Shared selection: ScoutingItemClickListener sets it, ScoutingInfoCallback and failed loads
	 * clear it, and the info window and ContactItemClickListener read it.
	 */
	ContactMarkerClusterItem selectedItem = null;

	private ExploreModeListener listener;
    /**
     * Stays null until the first successful loadScoutingList, and is read only while
     * scoutingLoaded is true.
     */
    private List<ContactScoutingJsonModel> scoutingContacts = null;
	/**
	 * Last scouting-details request; ScoutingItemClickListener starts a new one only when this is
	 * null, done or cancelled.
	 */
	com.a.a.b.e<String> pendingRequest = null;

	/**
	 * Never null: onQueryTextSubmit maps a null or empty query to "", and the close button and
	 * explore toggle reset it to "".
	 */
	private String searchQuery = "";
	/**
	 * exploreMode is the user's choice; scoutingLoaded becomes true only after a successful
	 * download, and scouting markers are drawn only when both are true.
	 */
	public boolean exploreMode = false;
	boolean scoutingLoaded = false;
    /**
     * Read from options CN0001_ENDPOINT and CN0001_NEWCONTACTSQL in onActivityCreated; the
     * scouting URLs append "scouting/" straight to endpointUrl, so any path separator must already
     * end the option value.
     */
    String endpointUrl;
    String newContactsSql;

	/**
	 * Keeps location current and persists each reported position as strings under
	 * customer_gps_latitude and customer_gps_longitude in the encrypted paddy_order_prefs store;
	 * registered with the map in a(googleMap).
	 */
	private com.google.android.gms.maps.c.e locationListener = new com.google.android.gms.maps.c.e() {
		@Override
		public final void a(Location location) {
			Log.d(TAG, TAG + " : GoogleMaps onMyLocationChange() method");
			Log.d(TAG, TAG + " : Coordinate : " + location.getLatitude()
					+ " , " + location.getLongitude());

			if (location != null) {
				ContactsMapFragment.this.location = location;
				// Saving cache gps location
				EncryptedPrefs.saveEncrypted("paddy_order_prefs",
						getActivity(), "customer_gps_latitude",
						String.valueOf(location.getLatitude()));
				EncryptedPrefs.saveEncrypted("paddy_order_prefs",
						getActivity(), "customer_gps_longitude",
						String.valueOf(location.getLongitude()));


			}
		}
	};


    /**
     * Implemented by the host activity, which is told each time explore mode is switched on or
     * off; obtained by casting the activity in onActivityCreated.
     */
    public interface ExploreModeListener {

        void onExploreModeChanged(boolean explore);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Uses the same "contacts_filter" key that onOptionsItemSelected uses when handing the
        // filter to ContactsFilterDialogFragment.
        contactsFilter = args.getParcelable("contacts_filter");
    }


	@Override
	public void onCreate(Bundle savedInstState) {
		super.onCreate(savedInstState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

        // Register this fragment to be notified when the map is ready
        x.b("getMapAsync must be called on the main thread.");
        // The fragment is passed to mapDelegate.a when that field is non-null and otherwise added
        // to mapDelegate.e; either way a(googleMap) below is the ready callback.
        com.google.android.gms.maps.i.b mapDelegate = this.e_3;
        if (mapDelegate.a != null) {
            mapDelegate.a.a(this);
        } else {
            mapDelegate.e.add(this);
        }

	}

	@Override
	public void onActivityCreated(Bundle savedInstState) {
		super.onActivityCreated(savedInstState);
        Log.d(TAG, TAG + " onActivityCreated() method");

        // When the activity does not implement ExploreModeListener, the cast failure is only
        // logged and listener stays null.
        try {
            listener = (ExploreModeListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG,
                    TAG + " : " + getActivity().toString()
                            + " must implement OnCompleteListener");
        }
        // These must be set before any query or scouting URL is built: loadContactsOnMap,
        // loadScoutingList and the listener classes read database, endpointUrl and newContactsSql.
        database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
        settings = new OptionsManager(getActivity());
	    endpointUrl = settings.getOption("CN0001_ENDPOINT");
        newContactsSql = settings.getOption("CN0001_NEWCONTACTSQL");

	}

	@Override
	public void onStop() {
		Log.d(TAG, TAG + " onStop() method");
		// Asks SQLite to free memory it does not need while the fragment is stopped, before the
		// superclass stop runs.
		SQLiteDatabase.releaseMemory();
		super.onStop();
	}

	/**
	 * Rebuilds every marker: empties the cluster manager, adds each database contact with usable
	 * coordinates, adds the scouting contacts when explore mode has a loaded list, then calls
	 * clusterManager.a() once.
	 */
	public final void loadContactsOnMap() {
		Log.d(TAG, TAG + " setUpContactsListMap() method");
		// Remove all the items from the cluster manager
		clusterManager.e.writeLock().lock();
		try {
			clusterManager.d.a();
		} finally {
			clusterManager.e.writeLock().unlock();
		}


		// Arguments are positional for query 68: contactState twice, then result, category, type,
		// origin and user, then the search text wrapped in %, so "bar" becomes "%bar%" and an
		// empty search becomes "%%".
		String[] queryParams = {contactsFilter.contactState, contactsFilter.contactState,
				contactsFilter.contactResult, contactsFilter.contactCategory, contactsFilter.contactType,
				contactsFilter.contactOrigin, contactsFilter.contactUser,"%" + searchQuery + "%" };
		Cursor contactsCursor = database.runQuery(68, queryParams);

		// A null or empty cursor skips the loop; the close below still runs for any non-null
		// cursor.
		if (contactsCursor != null && contactsCursor.getCount() > 0) {
			contactsCursor.moveToFirst();
			while (!contactsCursor.isAfterLast()) {
				String contactId = contactsCursor.getString(contactsCursor.getColumnIndex("id"));
				Log.d(TAG, TAG + " : contactId = " + contactId);
				String contactDescr1 = contactsCursor.getString(contactsCursor.getColumnIndex("descr1"));
				Log.d(TAG, TAG + " : contactDescr1 = " + contactDescr1);
				String contactDescr2 = contactsCursor.getString(contactsCursor.getColumnIndex("descr2"));
				Log.d(TAG, TAG + " : contactDescr2 = " + contactDescr2);
				String contactDescr3 = contactsCursor.getString(contactsCursor.getColumnIndex("descr3"));
				Log.d(TAG, TAG + " : contactDescr3 = " + contactDescr3);
				String contactStato = contactsCursor.getString(contactsCursor.getColumnIndex("stato"));
				Log.d(TAG, TAG + " : contactStato = " + contactStato);
				String contactLat = contactsCursor.getString(contactsCursor.getColumnIndex("lat"));
				Log.d(TAG, TAG + " : contactLat = " + contactLat);
				String contactLon = contactsCursor.getString(contactsCursor.getColumnIndex("lon"));
				Log.d(TAG, TAG + " : contactLon = " + contactLon);
				String contactNome = contactsCursor.getString(contactsCursor.getColumnIndex("nome"));
				Log.d(TAG, TAG + " : contactNome = " + contactNome);
				String contactIndirizzo = contactsCursor.getString(contactsCursor
						.getColumnIndex("indirizzo"));
				Log.d(TAG, TAG + " : contactIndirizzo = " + contactIndirizzo);
				String contactCitta = contactsCursor.getString(contactsCursor.getColumnIndex("citta"));
				Log.d(TAG, TAG + " : contactCitta = " + contactCitta);
				String contactProv = contactsCursor.getString(contactsCursor.getColumnIndex("prov"));
				Log.d(TAG, TAG + " : contactProv = " + contactProv);
				String contactCap = contactsCursor.getString(contactsCursor.getColumnIndex("cap"));
				Log.d(TAG, TAG + " : contactCap = " + contactCap);
				String contactTelefono = contactsCursor.getString(contactsCursor
						.getColumnIndex("telefono"));
				Log.d(TAG, TAG + " : contactTelefono = " + contactTelefono);
				String contactWeb = contactsCursor.getString(contactsCursor.getColumnIndex("web"));
				Log.d(TAG, TAG + " : contactWeb = " + contactWeb);
				String contactEmail = contactsCursor.getString(contactsCursor.getColumnIndex("email"));
				Log.d(TAG, TAG + " : contactEmail = " + contactEmail);
				String contactAppresoDaNote = contactsCursor.getString(contactsCursor.getColumnIndex("appresodanote"));
				Log.d(TAG, TAG + " : contactAppresoDaNote = " + contactAppresoDaNote);
				String contactHtmlFull = contactsCursor.getString(contactsCursor.getColumnIndex("htmlfull"));
				Log.d(TAG, TAG + " : contactHtmlFull = " + contactHtmlFull);

				// Rows whose latitude or longitude is null, blank or "nd" (any case, after
				// trimming) get no marker; any other text goes to Double.valueOf, which throws
				// NumberFormatException if it is not a number.
				if (contactLat == null || contactLat.trim().equalsIgnoreCase("")
						|| contactLat.trim().equalsIgnoreCase("nd") || contactLon == null
						|| contactLon.trim().equalsIgnoreCase("")
						|| contactLon.trim().equalsIgnoreCase("nd")) {}
				else {
					// Cluster Item is add in the cluster manager
					ContactMarkerClusterItem contactItem = new ContactMarkerClusterItem(
							contactId, contactStato, contactDescr1, contactDescr2,
							contactDescr3,
							Double.valueOf(contactLat).doubleValue(),
							Double.valueOf(contactLon).doubleValue(), contactNome,
							contactIndirizzo, contactCitta, contactProv,
							contactCap, contactTelefono, contactEmail,
							contactWeb, contactAppresoDaNote, contactHtmlFull,"");

					clusterManager.a(contactItem);
				}

				// Runs for skipped rows too, so the loop always advances.
				contactsCursor.moveToNext();
			}
		}
		if (contactsCursor != null) {
			contactsCursor.close();
		}

		// add extra markers for the scouting contacts
		if (exploreMode && scoutingLoaded) {
			// Reached only when exploreMode and scoutingLoaded are both set; scoutingContacts is
			// non-null then because the download assigns it before setting scoutingLoaded.
			for (ContactScoutingJsonModel s : scoutingContacts) {

				String sLat = s.mLat;
				String sLon = s.mLon;

				// The same coordinate check as for database rows.
				if (sLat == null || sLat.trim().equalsIgnoreCase("")
						|| sLat.trim().equalsIgnoreCase("nd") || sLon == null
						|| sLon.trim().equalsIgnoreCase("")
						|| sLon.trim().equalsIgnoreCase("nd")) {

				}  else {
					// Scouting items get state "S", which the renderer and both item click
					// listeners check, and empty text fields; their details are fetched later by
					// ScoutingItemClickListener.
					ContactMarkerClusterItem scoutingItem = new ContactMarkerClusterItem(
							s.mId,
							"S",
							"",
							"",
							"",
							Double.valueOf(sLat).doubleValue(),
							Double.valueOf(sLon).doubleValue(),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							s.mSource);
					clusterManager.a(scoutingItem);
				}
			}
		}

		// Called once, after every database and scouting item has been added.
		clusterManager.a();

	}

	/**
	 * Downloads the scouting list for the map position, search text and category, then redraws
	 * through loadContactsOnMap in every outcome; on any failure it switches explore mode off and
	 * tells the listener.
	 */
	public final void loadScoutingList() {
        Log.d(TAG, TAG + " loadScoutingList() method");
        // The user cannot cancel the dialog; it is handed to the request chain, and the response
        // callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.wait_label));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Cleared first, so any redraw during the download leaves out the old scouting markers.
        scoutingLoaded = false;

        String contactCategory = "";

        // A blank filter category or "%%" means all categories: names from query 71 are joined,
        // skipping blank and "Tutti" rows, so rows "Bar", "Tutti", "Hotel" give "Bar OR Hotel". A
        // null or empty cursor gives "%%"; rows that are all skipped give an empty string.
        if (contactsFilter.contactCategory.trim().isEmpty() ||
                contactsFilter.contactCategory.equalsIgnoreCase("%%")) {

            // query all the contact categories
            String[] categoryArgs = {"contatto_categoria"};
            Cursor categoriesCursor  = database.runQuery(71, categoryArgs);

            if (categoriesCursor != null && categoriesCursor.getCount() > 0) {
                categoriesCursor.moveToFirst();
                StringBuilder categories = new StringBuilder();
                int idx = categoriesCursor.getColumnIndex("descr");
                while (!categoriesCursor.isAfterLast()) {
                    String descr = categoriesCursor.getString(idx);
                    Log.d(TAG, TAG + " : Category descr = " + descr);

                    if (descr != null && !descr.trim().isEmpty() && !descr.equalsIgnoreCase("Tutti")) {
                        if (categories.length() > 0) {
                            categories.append(" OR ");
                        }
                        categories.append(descr);
                    }
                    categoriesCursor.moveToNext();
                }

                categoriesCursor.close();

                contactCategory = categories.toString();
            } else {
                if (categoriesCursor != null) {
                    categoriesCursor.close();
                }
                contactCategory = "%%";
            }


        } else contactCategory = contactsFilter.contactCategory;


        // The location parameter joins the b_3 and c values of this position with a comma.
        LatLng latlng = map.a().b_3;
        Log.d(TAG, TAG + " Center Map Location = " + latlng.b_3 + "," + latlng.c);
        // The URL is endpointUrl + "scouting/" with location, user, name and keyword parameters;
        // user is the agent_code decrypted from paddy_order_prefs, and appendQueryParameter
        // encodes each value, so the spaces in "Bar OR Hotel" are escaped.
        String scoutingUri = Uri.parse(endpointUrl + "scouting/").buildUpon()
                .appendQueryParameter("location", latlng.b_3 + ","
                + latlng.c)
                .appendQueryParameter("user",
                        EncryptedPrefs.readEncrypted(
                                "paddy_order_prefs", getActivity(),
                                "agent_code"))
                .appendQueryParameter("name", searchQuery)
                .appendQueryParameter("keyword", contactCategory)
                .build().toString();

        Log.d(TAG, TAG + " scoutingUri = " + scoutingUri);
        com.a.b.j.a(getActivity())
                .b(scoutingUri)
                .b(progressDialog)
                .a()
                .a(new com.a.a.b.f<JsonObject>() {
                    @Override
                    public final void a(Exception e, JsonObject result) {
                        // The dialog is dismissed first, whatever the outcome.
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();

                        }

                        // A request exception means no list: both flags drop, the listener is
                        // told, and only database contacts are redrawn.
                        if(e != null){
                            Log.d(TAG, TAG + " : loadScoutingList() method Exception");
                            DialogUtils.showAlert(getActivity(), null,
                                    getActivity().getResources().getString(R.string.contact_map_scouting_null_warn_label));
                            scoutingLoaded = false;

                            exploreMode = false;
                            listener.onExploreModeChanged(exploreMode);
                            loadContactsOnMap();
                        } else {
                            Log.d(TAG, TAG + " : Lista Scouting scaricata con successo");
                            Gson gson = new Gson();
                            // A null parse result or success == false is handled like a request
                            // exception, except that the unsuccessful case shows the server's
                            // message instead of the fixed warning.
                            ScoutingListResultModel scoutingresult = gson.fromJson(result, ScoutingListResultModel.class);
                            if (scoutingresult != null) {

                                if (scoutingresult.success) {
                                    // The result list is copied into a new ArrayList. The listener
                                    // is not called here, because every caller reaches this point
                                    // with exploreMode already true and reported.
                                    scoutingContacts = new ArrayList<>(scoutingresult.result);
                                    exploreMode = true;
                                    scoutingLoaded = true;
                                    Toast.makeText(getActivity(), "Lista Scouting scaricata con successo",Toast.LENGTH_LONG).show();

                                    loadContactsOnMap();
                                } else {
                                    scoutingLoaded = false;

                                    exploreMode = false;
                                    listener.onExploreModeChanged(exploreMode);
                                    loadContactsOnMap();
                                    DialogUtils.showAlert(getActivity(), null,scoutingresult.message);
                                }
                            } else {
                                scoutingLoaded = false;
                                exploreMode = false;
                                listener.onExploreModeChanged(exploreMode);
                                loadContactsOnMap();
                                DialogUtils.showAlert(getActivity(), null,
                                        getActivity().getResources().getString(R.string.contact_map_scouting_null_warn_label));

                            }

                        }

                    }
                });

	}

	/**
	 * Map ready callback: stores the map, applies its settings and the location listener, moves
	 * the camera to the GPS position when known, builds the clustering and then draws markers.
	 * Each call into the map's delegate can throw RemoteException, which is rethrown wrapped in
	 * com.google.android.gms.maps.model.d.
	 */
	@Override
	public final void a(com.google.android.gms.maps.c googleMap) {
		Log.d(TAG, TAG + " : onMapReady() method");
		// Stored first, because the settings calls, ContactClusterRenderer and loadContactsOnMap
		// all read this field.
		map = googleMap;
        Log.d(TAG, TAG + " setUpMapIfNeeded() method");

        //Configure Map
        com.google.android.gms.maps.j uiSettings = map.c();
        try {
            uiSettings.a.c(true);
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
        try {
            map.a.c(true);
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
        try {
            if (locationListener == null) {
                map.a.a((ad) null);
            } else {
                map.a.a(new com.google.android.gms.maps.c$4(map, locationListener));
            }
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
        try {
            map.a.a(1);
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
        uiSettings = map.c();
        try {
            uiSettings.a.b(false);
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
        uiSettings = map.c();
        try {
            uiSettings.a.a(true);
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }

        // The fix may be unavailable. Prefs are written only when gpsTask.locationFound, and the
        // camera moves only when location is non-null.
        GpsTask gpsTask = new GpsTask(getActivity(), "paddy_order_prefs");
        location = gpsTask.getLocation();

        if (gpsTask.locationFound) {
            EncryptedPrefs.saveEncrypted(
                    "paddy_order_prefs",
                getActivity(),
                    "customer_gps_latitude",
                    String.valueOf(location.getLatitude()));
            EncryptedPrefs.saveEncrypted(
                    "paddy_order_prefs",
                getActivity(),
                    "customer_gps_longitude",
                    String.valueOf(location.getLongitude()));
        } else {
            Toast.makeText(
                getActivity(),
                    getActivity().getResources().getString(R.string.warn_gps_position_label), Toast.LENGTH_SHORT)
                    .show();
        }
        // Closed whether or not a position was found, after its location has been read.
        gpsTask.closeGps();

        //Zoom the map to the gps position
        if (location != null) {
            com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b.a(
                    new LatLng(location.getLatitude(), location.getLongitude()), 10.0F);
            try {
                map.a.a(cameraUpdate.a);
            } catch (RemoteException e) {
                throw new com.google.android.gms.maps.model.d(e);
            }
        }

        // clusterManager must be assigned before ContactClusterRenderer is built, because the
        // renderer's constructor passes this field to its superclass.
        clusterManager = new com.google.maps.android.a.c<>(getActivity(), this.map);
        // Set the custom renderer on the ClusterManager
        ContactClusterRenderer renderer = new ContactClusterRenderer();
        // Before the swap, the outgoing renderer receives null for the two listener types; the new
        // renderer then receives the manager's j, h, g and i values.
        clusterManager.f.a((com.google.maps.android.a.c.b) null);
        clusterManager.f.a((com.google.maps.android.a.c.d) null);
        clusterManager.c.a();
        clusterManager.b.a();
        clusterManager.f.c();
        clusterManager.f = renderer;
        clusterManager.f.b();
        clusterManager.f.a(clusterManager.j);
        clusterManager.f.a(clusterManager.h);
        clusterManager.f.a(clusterManager.g);
        clusterManager.f.a(clusterManager.i);
        clusterManager.a();

        com.google.maps.android.a_2 markerManager = clusterManager.a;
        try {
            if (markerManager == null) {
                map.a.a((com.google.android.gms.maps.internal.q) null);
            } else {
                map.a.a(new com.google.android.gms.maps.c$3(map, markerManager));
            }
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }

        // Set a custom info window adapter for the google map
        clusterManager.b.d = new ContactInfoWindowAdapter();
        // Let the cluster manager handle the map events
        try {
            if (clusterManager == null) {
                map.a.a((s) null);
            } else {
                map.a.a(new com.google.android.gms.maps.c$5(map, clusterManager));
            }
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
        try {
            if (clusterManager == null) {
                map.a.a((aa) null);
            } else {
                map.a.a(new com.google.android.gms.maps.c$1(map, clusterManager));
            }
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }
        try {
            if (clusterManager == null) {
                map.a.a((u) null);
            } else {
                map.a.a(new com.google.android.gms.maps.c$2(map, clusterManager));
            }
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.d(e);
        }

        // Listener for marker click event, clustered and no
        // clustered
        ClusterZoomListener clusterZoomListener = new ClusterZoomListener(this);
        // Each listener is stored in the manager and also handed to the current renderer, which by
        // now is ContactClusterRenderer; all three read and write this fragment's shared fields.
        clusterManager.j = clusterZoomListener;
        clusterManager.f.a(clusterZoomListener);
        ContactItemClickListener contactItemClickListener = new ContactItemClickListener(this);
        clusterManager.i = contactItemClickListener;
        clusterManager.f.a(contactItemClickListener);
        ScoutingItemClickListener scoutingItemClickListener = new ScoutingItemClickListener(this);
        clusterManager.g = scoutingItemClickListener;
        clusterManager.f.a(scoutingItemClickListener);

		//If the map is created load contacts from database
		if (map != null) {

            // Draws the first markers; database and contactsFilter must already be set by this
            // point.
            loadContactsOnMap();
		}

	}

	@Override
	public boolean onQueryTextChange(String newText) {
        Log.d(TAG, TAG + " : SearchView onQueryTextChange method()");
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
        Log.d(TAG, TAG + " : SearchView onQueryTextSubmit method()");
		// A null or empty query becomes "", which query 68 then receives as "%%".
		searchQuery = TextUtils.isEmpty(query) ? "" : query;

		// Clear the map and reload the markers for the new search
		if (map != null) {
			map.b();

			// In explore mode with a connection the scouting list is downloaded again and its
			// callback redraws. Without a connection only the redraw happens, leaving exploreMode
			// set and scoutingLoaded unchanged.
			if (exploreMode) {
				if (DialogUtils.isConnected(getActivity())) {
					loadScoutingList();
				} else {
					Log.d(TAG, TAG + " : No Internet connection");
					loadContactsOnMap();
					DialogUtils.showAlert(getActivity(), null,
							getResources().getString(R.string.warn_connection));
				}

			} else {
				loadContactsOnMap();
			}
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_contacts_map, menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		// Retrieve the SearchView and plug it into SearchManager
		final SearchView searchView = (SearchView) menu
				.findItem(R.id.menu_search_contacts_map).getActionView();
		if (searchView != null) {
			Log.d(TAG, TAG + " : searchView != null");
			SearchableInfo sInfo = searchManager
					.getSearchableInfo(getActivity().getComponentName());
			searchView.setSearchableInfo(sInfo);
			searchView.setIconifiedByDefault(true);

            // The platform's close button and text field are looked up by their resource names,
            // android:id/search_close_btn and android:id/search_src_text.
            int searchCloseButtonResId = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_close_btn", null, null);
            final int searchTextViewResId = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);

			ImageView closeButton = (ImageView) searchView
					.findViewById(searchCloseButtonResId);
			// Pressing close empties the text, resets searchQuery and reloads the map the same way
			// a submitted query does, then collapses the search view.
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.d(TAG, TAG + " : searchView != null");
					EditText searchText = (EditText) searchView
							.findViewById(searchTextViewResId);
					searchText.setText("");

					searchView.setQuery("", false);

					searchQuery = "";
					// Clear the map and reload the markers without the search
					if (map != null) {
						map.b();
						if (exploreMode) {
							if (DialogUtils.isConnected(getActivity())) {
								loadScoutingList();
							} else {
								Log.d(TAG,
										TAG
												+ " : No Internet connection");
								loadContactsOnMap();
								DialogUtils
										.showAlert(
												getActivity(),
												null,
												getResources()
														.getString(
																R.string.warn_connection));
							}

						} else {
							loadContactsOnMap();
						}
					}

					searchView.onActionViewCollapsed();

				}

			});
		}

		searchView.setOnQueryTextListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// Entering explore mode needs a connection. The flag is set before the download, and
		// loadScoutingList clears it again on failure.
		if (itemId == R.id.menu_explore_contacts_map) {
			// Switching on clears the search; with no connection the mode is reported off and only
			// database contacts are drawn.
			if (!exploreMode) {
				searchQuery = "";

				if (DialogUtils.isConnected(getActivity())) {
					exploreMode = true;
					listener.onExploreModeChanged(exploreMode);
					loadScoutingList();
				} else {
					Log.d(TAG, TAG + " : No Internet connection");
					exploreMode = false;
					listener.onExploreModeChanged(exploreMode);
					loadContactsOnMap();
					DialogUtils.showAlert(getActivity(), null,
							getResources().getString(R.string.warn_connection));
				}

			} else {
				// Switching off leaves scoutingLoaded as it is, but loadContactsOnMap needs both
				// flags, so the scouting markers disappear.
				searchQuery = "";
				exploreMode = false;
				listener.onExploreModeChanged(exploreMode);
				loadContactsOnMap();
			}
			return true;
		} else if (itemId == R.id.menu_filter_contacts_map) {
			// The current filter object is passed under "contacts_filter"; this handler does not
			// reload the map itself.
			Bundle args = new Bundle();
			args.putParcelable("contacts_filter", contactsFilter);
            ContactsFilterDialogFragment filterDialog = new ContactsFilterDialogFragment();
            filterDialog.setArguments(args);
			filterDialog.show(
					getActivity().getSupportFragmentManager(),
					"fragment_contacts_filter_dialog");
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	/**
	 * The content comes from selectedItem, whatever marker is passed; with no selection both
	 * methods return null.
	 */
	private final class ContactInfoWindowAdapter implements com.google.android.gms.maps.c.a_2 {

		@Override
		public final View a(com.google.android.gms.maps.model.c marker) {
			return null;
		}

		@Override
		public final View b(com.google.android.gms.maps.model.c arg1) {
			// Getting view from the layout file
			if (selectedItem != null) {
				// A new view is inflated on each call and filled with the three description lines.
				View v = getActivity().getLayoutInflater().inflate(R.layout.map_contact_info_window, null);
				TextView contactDescr1 = (TextView) v.findViewById(R.id.contact_descr1_info_window_label);
				TextView contactDescr2 = (TextView) v.findViewById(R.id.contact_descr2_info_window_label);
				TextView contactDescr3 = (TextView) v.findViewById(R.id.contact_descr3_info_window_label);

				contactDescr1.setText(selectedItem.mDescr1);
				contactDescr2.setText(selectedItem.mDescr2);
				contactDescr3.setText(selectedItem.mDescr3);

				return v;

			}
			return null;
		}

	}

	private final class ContactClusterRenderer
		extends com.google.maps.android.a.b.b {

		public ContactClusterRenderer() {
			super(getActivity().getApplicationContext(),
					map, clusterManager);
		}

		@Override
		protected final void a(com.google.maps.android.a.b_2 item,
				MarkerOptions markerOptions) {

			ContactMarkerClusterItem clusterItem = (ContactMarkerClusterItem) item;

			super.a(clusterItem,markerOptions);

			// Chooses the icon by state, ignoring case: L light blue, E orange, N grey, any other
			// state green.
			int markerIcon = clusterItem.mState
							.equalsIgnoreCase("L") ? R.drawable.ic_place_lightblue
							: clusterItem.mState
									.equalsIgnoreCase("E") ? R.drawable.ic_place_orange
									: clusterItem.mState
											.equalsIgnoreCase("N") ? R.drawable.ic_place_grey
											: R.drawable.ic_place_green;

			// Scouting items ("S") get the explore icon only while both explore flags are set;
			// otherwise they fall through to green.
			if (exploreMode && scoutingLoaded) {
				if (clusterItem.mState.equalsIgnoreCase("S")) {
					markerIcon = R.drawable.ic_place_explore;
				}
			}
			// super.a runs before these assignments, so the position and icon set here are what
			// this method leaves in markerOptions.
			markerOptions.b_3 = clusterItem.mPosition;
			markerOptions.e_3 = com.google.android.gms.maps.model.b
					.a(markerIcon);
		}

		@Override
		protected final boolean a(
				com.google.maps.android.a.a_2 cluster) {
			// Render as a cluster only when it holds more than five items.
			return cluster.c() > 5;
		}

		@Override
		protected final void a() {
		}

	}

}
