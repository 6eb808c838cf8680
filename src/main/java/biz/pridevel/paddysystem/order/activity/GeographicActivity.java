/*
 * Lists geographic zones with a search filter and a totals line, and opens CustomersListActivity
 * for the zone the user picks. Loader 0 builds a QueryCursorLoader from a decrypted query with a
 * single argument made from searchText wrapped in % signs. onQueryTextChange updates searchText
 * and restarts that loader, and onLoadFinished swaps each new cursor into the ZoneAdapter.
 * onResume also runs updateUiTask for the totals and restores the list position that onItemClick
 * saved in encrypted preferences. Returning from a zone's customers therefore shows the same part
 * of the list.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.order.adapter.ZoneAdapter;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

/**
 * LISTA AREE GEOGRAFICHE
 */
public class GeographicActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    private static final String logTag = GeographicActivity.class.getSimpleName();
    /**
     * Created in onCreate; the null checks in the loader callbacks cover any call that arrives
     * before that.
     */
    private ZoneAdapter geoAdapter = null;
    private DatabaseHelper dbHelper;
    /**
     * Shared by updateUiTask, which closes it after reading the totals, and by onItemClick, which
     * points it at the adapter's cursor for the clicked row.
     */
    private Cursor cursor;
    private ListView zoneListView;
    /**
     * Starts empty, so the first load uses the pattern "%%" as its only argument.
     */
    private String searchText = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geographic);
        logTag.concat(" onCreate() method");
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        dbHelper = DatabaseHelper.getInstance(this, "paddy_order.db");
        geoAdapter = new ZoneAdapter(this);
        zoneListView = (ListView) findViewById(R.id.listview_geographic);
        zoneListView.setAdapter(geoAdapter);
        zoneListView.setOnItemClickListener(this);

        // Initialize the loader
        getSupportLoaderManager().initLoader(0, null, this);

    }

    @Override
    protected void onResume() {

        super.onResume();
        // initLoader in onCreate and the restart here both use id 0, so the first resume replaces
        // the loader that was just created and runs the query again with the current searchText.
        logTag.concat(" onResume() method");
        try {
            // Kicks off the loading process
            getSupportLoaderManager().restartLoader(0, null, this);
            // Already on the UI thread, so the totals query in updateUiTask runs synchronously at
            // this point.
            this.runOnUiThread(updateUiTask);
            final String savedZoneListPosition = EncryptedPrefs.readEncrypted("paddy_order_prefs",
                    GeographicActivity.this, "geo_list_position");
            // An empty stored value means no position has been saved yet. Otherwise the selection
            // is posted to the list view's queue, runs after this method returns, and reads the
            // preference again before parsing it with Integer.valueOf.
            if (!savedZoneListPosition.equals("")) {
                zoneListView.post(new Runnable() {

                    @Override
                    public void run() {

                        zoneListView.setSelection(Integer.valueOf(EncryptedPrefs.readEncrypted("paddy_order_prefs",
                                GeographicActivity.this, "geo_list_position")));
                    }
                });
            }

        } catch (final Exception ex) {
            // A failure in the restart, the totals update or the preference read is logged, and
            // the activity carries on.
            Log.e(logTag, "onResume error", ex);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        logTag.concat(" onPause() method");
    }

    @Override
    protected void onStop() {

        logTag.concat(" onStop() method");
        // Asks SQLite to free memory it can spare while the screen is hidden; this runs before the
        // superclass stop.
        SQLiteDatabase.releaseMemory();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    // RUNNABLE PER FORZARE L'AGGIORNAMENTO UI DEL TOTALE DEI CLIENTI E ZONE
    final Runnable updateUiTask = new Runnable() {

        @Override
        public void run() {

            // Reads the totals without moving the cursor, so the cursor returned by runQuery must
            // already be positioned on its row.
            logTag.concat(" updateUI() method");
            cursor = dbHelper.runQuery(8, null);
            final String totZone = cursor.getString(cursor.getColumnIndex("totzone"));
            final String totDestinazioni = cursor.getString(cursor.getColumnIndex("totdestinazioni"));
            logTag.concat(" : Cursor null = " + (cursor == null));
            logTag.concat(" : Cursor totZone = " + totZone);
            logTag.concat(" : Cursor totDestinaz = " + totDestinazioni);
            final TextView totZoneText = (TextView) findViewById(R.id.totalzone_geographic);
            // For example, totzone 12 and totdestinazioni 340 produce the label "Tot. Zone 12 su
            // 340 Clienti".
            totZoneText.setText("Tot. Zone " + totZone + " su " + totDestinazioni + " Clienti");
            // Closed here because a fresh cursor is fetched on every run and the adapter never
            // sees this one.
            cursor.close();
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        logTag.concat(" : onCreateLoader() method");
        final QueryCursorLoader cursorLoader;
        String sql;
        // For example, a searchText of "nor" gives the single selection argument "%nor%".
        final String textToSearch = "%" + searchText + "%";
        final String[] whereArguments = { textToSearch };
        sql = Decryptor.decryptString(this,
                "tIBxrQn242MhAhqIlp7mNylNMI41hgYSF/Wc9kNZR7XqlNLL5T4gQ7F0WF6qYBR2DvLJBIZVreBv1+NAJdyDnPhtqmdUyehZUCeBgIDlsq1IUXrGcidK/SCg3wnX+KkrgPdygRfCJblrYCoTJm/upCt3jak4z9heJVIZJVxr+Ekm4xjIAOZGbhgssdtLjMNR3sBNTNG0JTPd9pVMEm8AlEm0703dtOTSYG5LtzaUloSH/koZHu1PSuUElBTbFvdCU7ISOiIRSJXH1/vTRAkW6gAFCixejBV3RZ4x+CeJWxorfcatOoS5phrOsADTv9IYZBG4u6LxBv+ftQMzgSsNDS/AT0XiiNsdAonIuTMsfGVNsEVDffEk8wG5BtUrQeoLqUBEgvOsGVGaXyzekpt2tCj4OtWIxBUx/Jl8UMX7lzsw9WYZjgSJ4RCaehv/KqIPjvuUh6M0GzWpkguz4dz1vs/PlNRXvLvtL8LTMYSnFwpyf/D6lpwefEB2GhHaiOOK8sALjEoEFauYuTUzdvIHFuv7AymQncevGs/WcbkYocMEFOC+B2vWJyka8SQbZVdNZR2r+cjRrHohlocnLxZZW3XrbRQg6QXW5J7l7trvcv8h5cJQeH4p1evp0di8Pdg0ZbGJFv5TuhEjO6KCsllyUnCXdv7d2w2KYw9KusdWvniK954nuSgWbsz105E6K6KdazE2h7QbiA425xMfwYVRLndo6i3EP1OSk6pGZIfgKYTCQ4btlBT9+9NzwD/SPZGCLPwfeHnDcvV55EOvqszRfZAxme2BaFib7ybD1UBKmULnLEGjubETvSutSNMH+xygv5nfDp4NvuFoKzL4CYpyk0OSKLK3VCRKVYi8mEue84ht8SV5JUJPGZtyh6tYby/NuE00nsiMKQgyk/XtHXPg9Sr39m3Rytv2CHfujfQ1CM4Jtyx97l1dKCUBaTrjAcmZ6PFtd4JQ6LKXST7QN7S9ZgVl8HUTwxGFDaNf3UG5mempoztCh39+UEQD0MG+UTQh4dxRgQOyNnTUKWU1urHfAXt/zHnoQRMpvO8wRwZ/M3zQkI7LB3Bz6MEocjadr9LrSCyicUDo0c5yTykplNwcppBMmBCsOeOnh6eZwJO+bdmeZky/BOxkAzPCETx9hmcSxy84pxrnQmHq05m7C+q+FbtircM96AWZsZcRgXrnh+N22K5JM/GUmc85NMNBUSRloAf685Ka29/EanvLH8V7x0zcNMuCOKd89+0uocHK06fQLoQ4F/yswjh5OYjSuY59+I27SC61m4fUmQrDxsZz+59dqsO6m5B3VoGXJ27iwBthrArHLXCcRmckpfa8DZJ1U9bqmnhf3lCkxEPy3653GoW7e+jgB9f/hJdota1Jwr/ibJ0gCmKdCHA1ZYzv3P4hX6tDJA2m3+jPLR+GuQuWKMX8F2Q5lFSVyE67WdbntyoWEjGQuB5K3D2/LkML/ov0qjdgXtOgsABW26HRghUS2PhcPcuUHWFcU1SSJGJjjs89Ci9yEj466UZcHxcHe90OalDmsMPFLcW5Kq3drZ8ISq+q040moKIJf1xpoHN3+zFDvHca8tGPeFz08i3w/hfG0WpMSuIIPcG3iiW3Eos/T5MPUbYgaTCtutjT4WyZ/SpnzwbOMGDtrLzw1BrgL56UkrykAGlEf2Q+senSaaox4EYhhKJL/QdfEYUYC3JhVb2hJdAWu81QG056FQIeO9LngHtmhd/Jykq/mpoqgupqp/U9WWD38rk9TnuDWvplxBCDxx10yRMNrkpxKjkuoZfbl2ZNGqx9FtwBNx2C9mCEFGQp+JdRixHnsfSxPzaAeNUFKKZ6wezgYV2AjwceXhqPHmYkGjE5qS+Uqev4h/MtBcXrPunb6OJpH5aqei+nWBXsxrQVShtrhjhkhVsSiLjRZJpWulprGBaAPydTg5WbHg==");
        cursorLoader = new QueryCursorLoader(this, dbHelper, sql, whereArguments);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {

        final Cursor cursor = (Cursor) data;
        logTag.concat(" : onLoadFinished() method");
        // A null cursor is ignored and the adapter keeps its current rows.
        if (geoAdapter != null && cursor != null) {
            geoAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {

        logTag.concat(" : onLoaderReset() method");
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        if (geoAdapter != null) {
            geoAdapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The position is stored before navigating away so onResume can select it again when the
        // user comes back.
        logTag.concat(" onListItemClick() method");
        // Save to preferences the position
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "geo_list_position",
                String.valueOf(position));
        // get cursor of the item clicked
        final Adapter zoneAdapter = parent.getAdapter();
        // Reuses the field to hold the adapter's cursor for the clicked row; the column values
        // below are read from that row.
        cursor = (Cursor) zoneAdapter.getItem(position);
        // get data from the cursor
        final String zonaGeoId = cursor.getString(cursor.getColumnIndex("zonageoid"));
        final String zonaGeo = cursor.getString(cursor.getColumnIndex("zonageo"));
        logTag.concat(" : IdZonaGeografica = " + zonaGeoId);
        logTag.concat(" : ZonaGeografica = " + zonaGeo);
        // get data from cursor to pass to subactivity
        final String destinationCounter = cursor.getString(cursor.getColumnIndex("numdest"));
        // Intent to navigate to subactivity
        final Intent intent = new Intent(GeographicActivity.this, CustomersListActivity.class);
        // The zone id, zone name and destination count are passed as string extras whose keys
        // match the column names.
        intent.putExtra("zonageoid", zonaGeoId);
        intent.putExtra("zonageo", zonaGeo);
        intent.putExtra("numdest", destinationCounter);
        // start dell'activity
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        logTag.concat(" : onCreateOptionsMenu() method");
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Associate searchable configuration with the SearchView
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            logTag.concat(" : searchView != null");
            // Connects the view to this activity's searchable configuration and starts it
            // collapsed to an icon; typed text is delivered to onQueryTextChange.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
        }
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            // code to perform as it is a normal button
            NavUtils.navigateUpFromSameTask(this);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        logTag.concat(" : SearchView onQueryTextChange method()");
        // A null or empty query becomes "", so clearing the field brings back the pattern "%%".
        // Every text change restarts loader 0, so the list follows what is typed.
        searchText = TextUtils.isEmpty(newText) ? "" : newText;
        getSupportLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {

        logTag.concat(" : SearchView onQueryTextSubmit method()");
        // Submitting adds nothing, since filtering already happens on each text change; returning
        // true marks the event as handled.
        return true;
    }
}
