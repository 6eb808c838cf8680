/*
 * Lists the customers of one geographic zone through a QueryCursorLoader, filtered by the zone id
 * and the search box text. The SQL text is decrypted at each load. The loader with id 0 is started
 * in onCreate and restarted on each resume and each change of the search text, so onCreateLoader
 * always reads the current searchQuery. Tapping a row stores its position, group flag and
 * description in encrypted preferences, then runs a GroupSyncTask for that flag. Only a successful
 * result opens CustomerMainActivity. The stored position is read back on resume to scroll the list
 * to the tapped row.
 */
package biz.pridevel.paddysystem.order.activity;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.CustomersListAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GroupSyncTask;
import biz.pridevel.paddysystem.utility.DialogUtils;

public class CustomersListActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener {

    private static final String TAG = CustomersListActivity.class.getSimpleName();

    /**
     * All three come from intent extras: zonaGeoId is the second query argument, zonaGeo is the
     * title and numDest is the count shown in the header label.
     */
    private String zonaGeoId, zonaGeo, numDest;
    private ListView listView;
    private CustomersListAdapter adapter = null;
    private DatabaseHelper dbHelper;
    /**
     * It starts empty, which makes the filter pattern "%%", so the first load is not narrowed by
     * any search text.
     */
    private String searchQuery = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customers_list);

        Log.i (TAG + " onCreate() method", "");

        zonaGeoId = getIntent().getStringExtra("zonageoid");

        zonaGeo = getIntent().getStringExtra("zonageo");
        numDest = getIntent().getStringExtra("numdest");

        setTitle(zonaGeo);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView totalCustomersText = (TextView) findViewById (R.id.totalcustomers_list);

        String totalSellers = String.format(getResources().getString(R.string.customers_list_label), numDest);

        totalCustomersText.setText (totalSellers);

        dbHelper = DatabaseHelper.getInstance(this, "paddy_order.db");

        adapter = new CustomersListAdapter (this);

        listView = (ListView) findViewById(R.id.listview_customers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Loader id 0 is the one restarted in onResume and onQueryTextChange. initLoader reuses an
        // existing loader with that id across configuration changes instead of creating a new one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i (TAG + " onResume() method", "");

        // Any exception thrown while restarting the loader or reading the stored position is
        // logged and otherwise ignored, and the list is left unscrolled.
        try {
            // Restarting, rather than reusing, the loader runs the query again, so rows changed
            // while another activity was in front are shown.
            getSupportLoaderManager().restartLoader(0, null, this);

            //To scroll the list to the last seen position
            if (!EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_list_position").equals(""))
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        // The stored value is the row position saved by onItemClick. Posting the
                        // selection to the list lets it run after the list's pending layout.
                        listView.setSelection(Integer.valueOf(EncryptedPrefs.readEncrypted("paddy_order_prefs", CustomersListActivity.this, "customer_list_position")));
                    }
                });
        }
        catch (Exception e) {
            Log.e(TAG, "onResume error", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i (TAG + " onPause() method", "");
    }

    @Override
    protected void onStop() {
        Log.i (TAG + " onStop() method", "");

        // Asks SQLite to free memory it holds but does not need, before the activity is hidden.
        SQLiteDatabase.releaseMemory();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i (TAG + " onDestroy() method", "");
    }

    /**
     * Cursor the adapter returned for the last tapped row; it is only read within onItemClick.
     */
    private Cursor selectedCursor;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Log.i (TAG + " : onCreateLoader() method", "");


        // The SQL text comes from Decryptor.decryptString on each load. The selection arguments
        // are bound in order: first the search text wrapped in percent signs (the SQL LIKE
        // wildcard), so typing "ros" binds "%ros%"; then the zone id from the intent.
        return new QueryCursorLoader(this, dbHelper, Decryptor.decryptString(this, "hakXYJutT1QZDi1KtsN8UyOzqVQ0ioN4xBYMjVAGJBATG26SAya0aE72H1l1fE3lx4EOaDs+kxg5sHZw99mIDJplUnzX3UkIRG32OUl1LU23L4wDUCFUTvs0jm/2n2gvy4NzBL3+2qv09D8kxbWIdiI1d61b+ZaA2jHU3RSWyvN27Lzp8LNief2hHf4JUqFjMg/KfICUJnVihdukkl4+3G1rpVFtNXK4l9LXI5AdXMlROyp83OGBWQn8GlkHmUjEoFuosjzoLDqsPtHdtL9y9z1rPUS8DIXwtlKGa8vDZ47n0b4ltGlXK6CYzrKooB4tOQecfQSBjtVouTIP/NMUxPqI4mhrmzAUWLzy75uKKohrm3aR3EASQs3tS5We2zKqLTzSd7dpGGZ1djWBVpACg/ssfyCm09E0y/LRy57wy5hqikfnkOAK/8+MbH7YChT0WK1cP8OiGGrv6l6hMcILLalpPN/mYT86eT9xl9eubrGnsGbquepFv4Sawo8kGqpUO0U6SpY1kF71Rq3wZUORee72hiLlpzGlbBKA+owGIKFkOFNvxRrZzLM+qGan+EtDQl7/DH1HAUcYFnP6TvwDMoBudPoXHB5reIZyY2mhyRx67OCAC4r5uIPytwip3EVfX6qXY81IqgpvN/g+bEk8cNUzlo0B4Ra1M+b+raxRjJ3y89ivgk20WuD3B5ImkfpnVagHCrCY6HVuCgh8rpWVS1d6Te1JJXZhmZCpFHQoUjhowYTEK15S0y9v8gD1bShGgRkA1uYAItH5wtysnRQS3Fz1xfXR6znsdSXJ7b18mUGjzx9CrFlZF3Y47hfZPgtzsudO/uqShjadnNWpKG0Wik01714hEv6wBBrL+i82Dw4pZw/2IBsZGWYdFyCWJlgn1XHkNw6gWH/ArzM/SKZjwjIFQ9bgM9pvnADsckeixoK3vNEOrLU+XWm7K/z8HacmWDiv2LrbpwGxUSloSRxZsv9fnbJr6a3HKRd4YTqqAjnHpokTqEsB6zCppVU9TLLNq7bpqVrSTipkz6QSkdHqYVHszuSvQZqW3MK7+PFcE1EFueU3MTRXjP1Z6NViSqLYQS3/buItpLAu6PteNGlaj4bTi9HuGTvSD6oSDgZWStsesEMUobL9x7svdapNPJ6nhaVPj7Q821eJHvQVwQp/pmwiYfePUJY0e2aX0n/he41tljUnVhk3MbBo6LEk5vZxiioouGUkZUJ9qdQE+fr+ap6NHk2R2ZOhA5GpOXz9cdLbxaBiPzbYba/dUbB8aMv1B0BDJpDjddrs4yFE8rL2c8N6gvUNx7e/jwdqaycHPFEc3wg5nPArZZ8QCK1biCuOGSajK+8CUkC4JHMVt2bEoJ9CmHs5X6pi4WONlLSimnxJ23kR9o0Yw0YVSnZuzRK1PEc5CJxsogNqkQJoRg+Y7WpBdYwRMlRAjEG+yzYBTdRx7EY6TO4b11cM+1OQ+Y7zoQ2A2Hnc4XOQf3fdgfIcVpYWiz/2e1V8Ha0UJKGoD6LuYk2D5N9aAH94E+R+C1t9Nu8cTd5x2nKTU0dzCOXONKEwrIL3aUoZ5ire1xJ724KkkPvMPF2Xa8+tSBwj5zs6ByToPjHRF5G/2lWXYgJ1zeKAfZ9aQiS2uBXD7WEZgG+qfivTj3jjGNQS5Mryw4NnxcNICzR1TBYjcxHc7H0o96qbbyY44V1hN11hVio3OLExSATciiUePDAE57JCUgxLn3VlOzhc1s9OJxzz8uenLNFuDlAF8s8rQGrsLbT1mJTYxdg0WYXD15C/wbUF1kdufUFtu5jGJmcn75s2cdEa4FikZAMn1dYx876IZzVyTkvs0Ve5EIv/Uye/cmq9sk4RIBwMWQdMPyYEVB8F6sOcSe2e/NrncZOYjjszraVBs4f1C1SBgRQt4vJks9XJeizodb63WeMLtTRz8vaivjPY2VJF3To6/H/JEJMBUITntX6Q8fJjn9XAMqA9OVHP/5aNkRtXOJObc6S7gr+W0cC4vbidIBFh+UDhtcCtSt+97Bho3aGoKdKZ1FtNX6xKe1j4V2pqsZIvhD4J4QVKeDPiiln8rwwlbVdh9qF0q/AO6l9R0E7rp11QWnGP9QtvC4Fi9nZj3V1nxtpv3jtW65KLxfzUDKzymnkucktZ6ZamNb2jxjWp6HOFVurNULeTBZNg+jrt63Vx/S1eS7A/mj8ZkivXQW2G302hs8HBUWtlQO/CrNNpEwIGBOKI/sDaVc7ieUbN4kY/LvNaJvvonzojJhFKjmn2IcZkfT9gw5BG++6WB/itwxcBTV6wIyC5+tPTFLFLlaebCA1Yzd0TNuKA0OHGRV62IGR19HhF7kmp4LkLvDSUSbFASsIOg1i5Dp3DYFRhCsKGs5HgbHmgnl8BI4IdI0q2N/SU2Y6aGOiE1eJgVscWH9s6WAmGZd/4ZHpPdXfZ9GrSOs6pOQOrgfhLM77+tfjBkdUe/a9JW2TO4fuYbfArsQSarMB7JqZVSsKTQZYnCTSv3JoH60b0H2ZWtfcM3jqG3IdfFiLdYYdBrR4NB7R4IT0zYhhOTUrOsPiQTGkQ2vS4v4r2depQWOzY0Bovh9TVOa3N7CZZ+CYo3s7mWqtoKl8ELOwGVb1QKzBpqAAHiTWBQNaZ6tAmkb1n5vvAMg5hjpvWTl8gjdlA1d5BPtN2vRdlFbIP3Wb/zbxC4WkKlK3IDZL6xU2e3FR2h7pQV9ujQjyHuVDv+Rmz3yKRRh2EZgBqm6/tRIYUFEfa8/k8P6jsy5dkhoLQ7Hs4+iiVR9Kdxq/zztAQy4mPLNubr5P5wM7E39Cnta8DyQGSWUkGPdguo5cjPZLia51TPbe3jmVSmPsCtUO9zDZLHjvjRyN1NbdMHfyT1zL/162oO924GlcBZDaHUpHWAuJhNDExF86J7N3q1Lt/IsAyQGhF1TroHO9jDCVhxP69o678wF3UKekmEoTFUqRWm5W8ttlocBj8Mir2s+F7pcZz++gP52A0fjmYb++VxCPj/qrH8/YCEPWmWlSw+0uXAwLK8xOGbLrPIw4lbn6jejLHmWC+XVYIpqLEZLhlVy1QCxBOZeTNA6dkUMat2XVEAt3BMA=="),
                new String[]{"%" + searchQuery + "%", zonaGeoId});
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        Log.i(TAG + " : onLoadFinished() method", "");
        // A null cursor is ignored, so the list keeps showing the previous results.
        if (adapter != null && data != null)
            adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        Log.i(TAG + " : onLoaderReset() method", "");
        // Detaching the cursor keeps the adapter from reading one the loader is about to release.
        if (adapter != null)
            adapter.changeCursor(null);
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG + " onListItemClick() method", "");

        // The adapter item is cast to a Cursor and read as the tapped row, so the columns below
        // belong to that customer.
        selectedCursor = (Cursor) parent.getAdapter().getItem(position);

        String groupFlag = selectedCursor.getString(selectedCursor.getColumnIndex("groupflag"));
        Log.i (TAG + " : GroupFlag = ", String.valueOf(groupFlag));

        String listDescription = selectedCursor.getString(selectedCursor.getColumnIndex("listdescr"));
        Log.i (TAG + " : ClienteListDescr = ", String.valueOf(listDescription));

        // These three values are saved before the sync runs, so they persist even if it fails. The
        // position restores the scroll in onResume, and "customer_list_description" is read by
        // DocumentActivity as its title.
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", CustomersListActivity.this,
                "customer_list_position", String.valueOf(position));

        EncryptedPrefs.saveEncrypted("paddy_order_prefs", CustomersListActivity.this,
                "group_flag", groupFlag);

        EncryptedPrefs.saveEncrypted("paddy_order_prefs", CustomersListActivity.this,
                "customer_list_description", listDescription);

        boolean resultSuccess = false;

        try {
            GroupSyncTask groupSyncTask = new GroupSyncTask(CustomersListActivity.this, "paddy_order.db");
            // get() makes the click handler wait for the task's result before choosing what to do.
            // An exception while running or waiting, or a null result failing the boolean cast,
            // falls into the catch and counts as failure.
            resultSuccess = (boolean) groupSyncTask.execute(groupFlag).get();
        }
        catch (Exception e) {
            resultSuccess = false;
            Log.getStackTraceString(e);
        }

        // Only a true result opens CustomerMainActivity. Otherwise the customers_list_warn_label
        // alert is shown and the user stays on the list.
        if (resultSuccess == true) {
            final Intent mainMenuActivity = new Intent(CustomersListActivity.this, CustomerMainActivity.class);

            startActivity(mainMenuActivity);
        }
        else {
            DialogUtils.showAlert (CustomersListActivity.this, null,
                    getResources().getString(R.string.customers_list_warn_label));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenu.getActionView();

        if (searchView != null) {
            Log.i(TAG+" : searchView != null", "");

            // Links the search view to this activity's searchable configuration and keeps it
            // collapsed to an icon until tapped.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
        }
        // Text changes are delivered to onQueryTextChange, which filters the list as the user
        // types.
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation returns to the parent activity declared for this one, as NavUtils
                // resolves it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(final String queryText) {

        Log.i(TAG+" : SearchView onQueryTextChange method()", "");

        // Null or empty text resets the filter to "", so the list is no longer narrowed by search
        // text.
        searchQuery = TextUtils.isEmpty(queryText) ? "" : queryText;

        // Restarting loader 0 discards the running load and calls onCreateLoader again, which
        // builds the pattern from the updated searchQuery.
        getSupportLoaderManager().restartLoader(0, null, this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String queryText) {

        Log.i(TAG+" : SearchView onQueryTextSubmit method()", "");

        // Submitting runs no extra search, because the list is already filtered on each change.
        // Returning true marks the event as handled.
        return true;
    }
}
