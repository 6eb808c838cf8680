/*
 * Shows the articles for one customer, destination and category from the order database in a
 * searchable list, and opens the order screen for the article the user taps. The arguments read in
 * onActivityCreated fill the parameters of loader 0. That loader is restarted on every resume and
 * on every change of the search text. onLoadFinished gives the cursor to the adapter and, only
 * while the search text is empty, rebuilds itemList with every article id. onItemClick uses
 * itemList to find the tapped article's index in the full list, and openItemOrder sends the list
 * and that index to ItemOrderActivity. When the row's isupdatable column is 1, a dialog first asks
 * whether to reopen the document.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import biz.pridevel.paddysystem.bean.ItemInfoBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.BuildConfig;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.ItemOrderActivity;
import biz.pridevel.paddysystem.order.adapter.ItemAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;

import java.util.ArrayList;

public class ItemListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    private static final String TAG = ItemListFragment.class.getSimpleName();
    private DatabaseHelper orderDatabase;
    private ListView listView;
    private ItemAdapter itemAdapter;
    /**
     * searchQuery starts empty, so the first load is unfiltered and fills itemList; the other
     * strings come from the fragment arguments.
     */
    private String clienteId, destinazioneId, subDescr, cat, searchQuery = "";
    /**
     * Set in onItemClick to the adapter's item for the tapped row, read as a cursor at that row.
     */
    private Cursor selectedCursor;
    private TextView companyLabel, warnLabel;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private Bundle arguments;
    /**
     * Index into itemList, not the row position in a possibly filtered ListView; it is sent to the
     * order screen as "current_item".
     */
    private int currentItemPosition;
    private View rootView;
    /**
     * Article ids of the latest unfiltered load, in cursor order; null before the first load
     * finishes and after onLoaderReset.
     */
    private ArrayList<ItemInfoBean> itemList = null;

    /**
     * The bundle is expected to carry cliente_id, destinazione_id, subdescr and cat, which
     * onActivityCreated copies into fields.
     */
    public static final ItemListFragment newInstance(final Bundle arguments) {
        if (BuildConfig.DEBUG) Log.d(TAG, " : newInstance() method");
        final ItemListFragment fragment = new ItemListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (BuildConfig.DEBUG) Log.d(TAG, " : onCreateView() method");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_company_item, container, false);
        listView = (ListView)rootView.findViewById(R.id.company_items_listview);
        companyLabel = (TextView)rootView.findViewById(R.id.company_item_label);
        backButton = (ImageButton)rootView.findViewById(R.id.company_back_button);
        progressBar = (ProgressBar)rootView.findViewById(R.id.company_items_list_progressbar);
        warnLabel = (TextView)rootView.findViewById(R.id.company_items_list_warn_label);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Pops the back stack at once, returning to the fragment shown before this one.
                getFragmentManager().popBackStackImmediate();
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView item_searchview = (SearchView) rootView.findViewById(R.id.company_item_searchview);

        // Assumes current activity is the searchable activity
        item_searchview.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        item_searchview.setOnQueryTextListener(this);
        item_searchview.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        item_searchview.setQueryHint(getResources().getString(R.string.item_search_label));

        // Finds the platform's internal search_plate view by resource name so its background can
        // be replaced with the app's own drawable.
        int searchPlateId = item_searchview.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = item_searchview.findViewById(searchPlateId);
        searchPlate.setBackgroundResource(R.drawable.search_view_edit_text);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (BuildConfig.DEBUG) Log.d(TAG, " : onActivityCreated() method");

        // The helper is obtained by database file name, the same call StopCardDialogFragment
        // makes.
        orderDatabase = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");

        arguments = getArguments();
        if (arguments != null) {
            clienteId = arguments.getString("cliente_id");
            destinazioneId = arguments.getString("destinazione_id");
            subDescr = arguments.getString("subdescr");
            cat = arguments.getString("cat");
            if (BuildConfig.DEBUG) Log.d(TAG, " : clienteId = " + clienteId);
            if (BuildConfig.DEBUG) Log.d(TAG, " : clienteIdDestinazione = " + destinazioneId);
            if (BuildConfig.DEBUG) Log.d(TAG, " : company = " + cat);

            // The category string from the arguments becomes the header text.
            companyLabel.setText(cat);
        }

        itemAdapter = new ItemAdapter(getActivity());
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(this);

        // This notice is visible only until onCreateLoader hides it and shows the progress bar.
        warnLabel.setText(R.string.items_list_warn_label);
        warnLabel.setVisibility(View.VISIBLE);

        // initLoader reuses loader 0 if one already exists; onResume restarts it anyway, so the
        // query runs again right after this.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (BuildConfig.DEBUG) Log.d(TAG, " onResume() method");
        // Restarting re-runs the query each time the fragment returns to the foreground, so the
        // list shows the current database rows.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void openItemOrder() {
        // The order screen gets the whole itemList plus the tapped article's index in it, both set
        // by onLoadFinished and onItemClick before this runs.
        final Intent orderIntent = new Intent(getActivity(), ItemOrderActivity.class);
        orderIntent.putExtra("cliente_id", clienteId);
        orderIntent.putExtra("destinazione_id", destinazioneId);
        orderIntent.putExtra("subdescr", subDescr);
        orderIntent.putParcelableArrayListExtra("info_items", itemList);
        orderIntent.putExtra("current_item", currentItemPosition);
        startActivity(orderIntent);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {
        if (BuildConfig.DEBUG) Log.d(TAG, " : onCreateLoader() method");
        warnLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Parameter order is clienteId, destinazioneId, cat, search pattern; the search text is
        // wrapped in percent signs, e.g. "abc" becomes "%abc%" and an empty search becomes "%%".
        final String[] parameters = {clienteId, destinazioneId, cat, "%" + searchQuery + "%"};

        // The query given to QueryCursorLoader is obtained at run time by decrypting a stored
        // string with Decryptor, each time a loader is created.
        return new QueryCursorLoader(getActivity(), orderDatabase, Decryptor.decryptString(getActivity(), "5ulBeYSvTunSK5SRtZo9EQf4R1xZuJUvaycu+XXrJ45SdT0usAWcIOrPPP+ksuOwC7L/ORO+HTPPFazYFgnhnYb29YinjCUNJ+OpH1bbsnC8/8HoEZnfL55WG/gApRhYBBbhDONpoH2jHoF5KpO+IbjLv8Bu2nTBZP8+Z7VlDGr7uFYO5S2Viblwc5WJ1MuWd0OAzckc+18JsEdb7+igcihSDAG7LXgbKTc+nip+2sxD05C0YYW8nswv32J5kkYEPadncrLEuG+AaNUB2PEvQ4nE5KKfunTL41BTZAOza7u9g/NU/NTakDHNAo7xf8wHr3DR2WCpxPiUlIqYkKWw/g2MYxMqu/7JWgWrxKrRJNZ52e6OaNFzHLzo6V0HWIHSa2yTiLeMZi++7oTN8O7OrGw+01VI0egsyr9NbmTDY4CQFglf6cETzIXq6xXQj9GTV8sAl5OMNTK/icbpcuuxlZ6Xhsscsje0YSwuzRodfuKEgGcFqQCku616pBZx6YrLCqtQoKphpZc0Lh1V2oQACweJwPwXOZEarq23zDaEiaJb1CBaVtdWDSk6pMY2+zN5ZRVqj95+5NqUtu5D7yYrTgT6Xl28+Ptm0ybSzGHOc7lkousM/6aOuXTnel5tsheoBilC04J6j3hhe+2LVAZrvRfLWlcB28kn8KfBbl6aYEh6YA27RWm2N6FkvLXRyI181DEEre28j1PWM3aMYQKz52F4YjDneTZk3ZU4i2c86Q5sfuT0qAa2uv5SQQD3PpXNfvhKhN2ZjgbhBwnbMIsMQwGf+6pgGN+/xH7Pr4SNDr0GdlL84hfufQFpT3jgj3hu0F2ga28pm3Q7PhDYU+TxL6VDyXWsQXtTmhLjfyqiCPMGepyxT4AJUNP8byvlDBefmLCCN/lZ8AaXga0Pql734RJr+GJxUumgC2bKvB2134mNP2Juc0kwVnLfeSuROYwP9qHnQH9KV6sw8dL/s+xMhCjBEs9BOFdSezvIVqn55fbck90r7CP1qAab9Roz1zJolPmB8om7boC6Z2EGD9siuApTvl4Sf7Q4Q+U4ihfD0Q7dk1ajtb2j/WobdgkeqbItAgsl46nHuoNJKvhqfAQmh8/GCMYGu5ZhAVQAikfb3IRFr5oh6AYd6Y39ule3ab6kxIS4EMJTSEtWw5s+DfR+97jtFLYlU3aY+I6fLr8rlanZ1LZMdyAnaPJfZeELD7JoNZmD+ZqWONxpA0UhVJtlrgzY6p/HBqQ87mhDI+Ec+1u/t0zOSXxZB5Zb/cPzeQZvOlNlUL7RUa8EIlmNzzLQvw4X5kWbRsCmeuAlagq7HoAmqkEnyWCha6+JWDsBL9WEb4II9kdYY6Exccxy0/krFKk1Ux+y4xG94k8sPBzlWECtXvAE6TdkN1qiwi0MvqwHKk2LXw8WDVqmCe7s2XLXmHc1vSDBVRGLcn1FcrJOIEUPVVL4AXo3eS1FYgRJtGp5mBAi746TXG/f2csF2QnAClZFCBRhmyUup7GfCri11G9LRH8dOdMxjD5JrhyCiWH3mNvRqjkf08KXZ7uRgcMtKidGScuPzIVbfW/kGN/Hteq5HJOVeYO75geQZlWL9JPGHD4M7E+hQ3TjqK/5v5smUouvd39klZXQs3qgv6eJWCWVd3jBbuOTIksdroIQkHEYnmBx6jlMZ4PWsygDl0R1f1Long55y0gt0OhxSTR6COaVaAJ9EF//xPcm/2kZGPyVhG+J3Y7v1E7c34sINOHLqfk6awZeQDRHS4YZi+5JipmGWPfVEMmUkB7PowD5LI3Pi1g6G55X5rzFjmqaHf4DOcA4A8nQMSAnR9lUG+uVgUSt/RffyxY1WVHxT47EAFLjjolT3MzlJ1i6VJOvn+PI/RLOSDT2aBHeMwUAf8Pb589u/n/pdaEwLSt+xDbbqCTfzsuRwwiAeB/zB/8CvhtUezjHx2a4nXcdH00PfZG9dUcQQznS35LwPRoZ2tcJ2r8SwnxcfexkeOccpUFguqn6LHlJo/8D6w6lvdiHUV30CGwRARh6Q4y/1uIPBspJ9spO7uxpZzMNJSQoI0EHi32pBeUnF9EPoMuK6nQN7Pugmc4qye8QAn5VL4PArwVY7VNjE2Oo+Z4CUQdebA+TcF1ZQglprLpfuCwhHxa4Af6IuxuJzp2NK0qtYVa4lL+V+smaQlHOALaYwx2qEdZJUZ8ide/d5H87Tl34sPHURfGVKkJmIQzbuEtEGjpN8LhQe6JDmyDJVbFzAskODMEPBCqzotCLUpbJm9Ri1IXi37pl52rc/gs+J/zlfmtIFz2MHIkqa5HOZAUEy1LYDPg83cSEF6Bu45JqGTY93MCNna2odOttmDlXyDMNu4eRNc026Y+UElGwqmlGIZgtVt8U/aU8E+ywYQI0PtnfGZ9oAJBF1WHEodZYxm6Hqazj2TzlZregUeImB66JVhEEUX38CFviNrlttvO1lO4buIib8D1O0nwQMkLD+dCZtSAuYZAqVhfm+h8wl9Zfz7BDc4pSOdUTpe7DTEfrFrWOzQWn4NcfueuXI8ya+pVQPv4J5T6rtlvdKNd4n5YOtefmU32J+ban/4sHzLwNHAGJYI6LzM51hfbQ8lPGefAUzeQO63qv9Dt+XM9WGOmutT8dDycnnVPw9QRx24qYCGVKOt91fNDoQY+3As+nfgWXHXsQd+8gBEcQ/iJ2rLEZKibe51EeweqE3w/C7J1OfRytEgN7QHqS8jXUZhY4aKqaKpXQenfAXFdjgdhTdMKphTzpilye/k0TFp5habma7Ds81+v16ujqv+MXFyQjUppDWisFazwUBdmZ2diKohrWBhOIU3PvO/duUyzCZLjrHhx+JHTFCFkH2tp+XwBHXzRGDS9aLyLPxdVaoKv/zPYBGwA4amvaphVXPdqxR1vm2gJCd+lGz+6CoZajQ8Mw6GKq5nG2nzKb8svdId7K2WROlnkPMFhXoj6Pnw=="), parameters);
    }

    @Override
    public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        if (BuildConfig.DEBUG) Log.d(TAG, " : onLoadFinished() method");
        // With a null cursor the adapter keeps its old data, but the progress bar is still hidden
        // below.
        if ((itemAdapter != null) && (cursor != null)) {
            itemAdapter.swapCursor(cursor);

            // Only unfiltered results rebuild itemList, so indices stay relative to the full list
            // while a search is active; filtered loads keep the previous list.
            if ( searchQuery.length() == 0 ) {
                final int articoloId = cursor.getColumnIndex("articolo_id");
                itemList = new ArrayList<ItemInfoBean>();
                // On an empty cursor moveToFirst leaves it after the last row, so the loop adds
                // nothing and itemList is empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    itemList.add(new ItemInfoBean(cursor.getString(articoloId)));
                    cursor.moveToNext();
                }
            }
        }

        warnLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoaderReset(final Loader<Cursor> loader) {
        if (BuildConfig.DEBUG) Log.d(TAG, " : onLoaderReset() method");
        if (itemAdapter != null) {
            // The adapter lets go of the loader's cursor before the loader closes it, and the id
            // list is dropped with it.
            itemAdapter.swapCursor(null);
            itemList = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (BuildConfig.DEBUG) Log.d(TAG, " onListItemClick() method");
        final Adapter adapter = parent.getAdapter();
        selectedCursor = (Cursor)adapter.getItem(position);
        if (BuildConfig.DEBUG) Log.d(TAG, " : ClienteId = " + clienteId);
        if (BuildConfig.DEBUG) Log.d(TAG, " : ClienteIdDestinazione = " + destinazioneId);
        final String idArticolo = selectedCursor.getString(selectedCursor.getColumnIndex("articolo_id"));
        if (BuildConfig.DEBUG) Log.d(TAG, " : IdArticolo = " + idArticolo);
        final int isDocUpdatable = selectedCursor.getInt(selectedCursor.getColumnIndex("isupdatable"));
        if (BuildConfig.DEBUG) Log.d(TAG, " : isDocUpdatable = " + isDocUpdatable);

        // Defaults to 0, so an id missing from itemList opens the first article. Example: itemList
        // ids [A, B, C] and a search showing only B at row 0 gives currentItemPosition 1.
        currentItemPosition = 0;
        int itemIndex = 0;
        for (ItemInfoBean item: itemList) {
            // Ids are compared without regard to case, and the first match wins.
            if (item.itemId.equalsIgnoreCase(idArticolo)) {
                currentItemPosition = itemIndex;
                if (BuildConfig.DEBUG) Log.d(TAG, " : Global item position = " + itemIndex);
                break;
            }
            itemIndex++;
        }

        // Only the value 1 asks before opening; any other value opens the order screen directly.
        if (isDocUpdatable == 1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.warn_title);
            builder.setMessage(R.string.open_docum_warn_label);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (BuildConfig.DEBUG) Log.d(TAG, " : openDocum onClick() positive");
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getResources().getString(R.string.wait_label));
                    progressDialog.show();

                    // This click runs on the UI thread, so the Runnable runs at once there; the
                    // order screen opens only if openDocument returns true.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            boolean opened = orderDatabase.openDocument(clienteId, destinazioneId);
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            if (opened) openItemOrder();
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (BuildConfig.DEBUG) Log.d(TAG, " : openDocum onClick() negative");
                    // Declining skips openDocument and opens the order screen as it is.
                    openItemOrder();
                }
            });
            builder.show();
        }
        else
            openItemOrder();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only consumes the event, because the list is already filtered as the text
        // changes.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Called when the action bar search text has changed.  Update
        // the search filter, and restart the loader to do a new query.
        if (BuildConfig.DEBUG) Log.d(TAG, " : SearchView onQueryTextChange method()");
        // Empty text becomes "", so the next load is unfiltered and rebuilds itemList.
        searchQuery = TextUtils.isEmpty(query) ? "" : query;
        // Restarting makes onCreateLoader build a new parameter array with the new pattern.
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

}
