/*
 * Shows the order items for one client and destination, read from the local order database through
 * a cursor loader and narrowed by four on/off filter icons and a search field. Every filter toggle
 * and every change of search text restarts loader 0. Its onCreateLoader binds the four filter
 * flags, the client and destination ids, and the search text wrapped in % signs to a query string
 * obtained from Decryptor.decryptString. onLoadFinished gives the cursor to ItemAdapter and, only
 * while the search text is empty, records every listed item id in itemInfos. Tapping a row finds
 * that item's index in itemInfos and starts ItemOrderActivity with the ids, the list and the
 * index. If the row is marked updatable, it first asks whether to open the document.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import biz.pridevel.paddysystem.bean.ItemInfoBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.ItemOrderActivity;
import biz.pridevel.paddysystem.order.adapter.ItemAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own loader callback, list click listener and search listener, so all loads, clicks
 * and query changes are handled in this one object.
 */
public class ItemOrderListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    private static final String TAG = ItemOrderListFragment.class.getSimpleName();
    /**
     * Arguments from newInstance, read in onActivityCreated; when null, clienteId, destinazioneId
     * and subDescription stay null.
     */
    private Bundle args;
    /**
     * Cursor positioned on the tapped row, as returned by the adapter for that position.
     */
    private Cursor selectedCursor;
    private ItemAdapter itemAdapter;
    private View rootView;
    private TextView itemsListWarnLabel;
    private ProgressBar itemsListProgressBar;
    private ListView itemsListView;
    private String clienteId;
    private String destinazioneId;
    private String subDescription;
    private DatabaseHelper orderDatabase;
    /**
     * Current search text, never null: onQueryTextChange maps null or empty input to "", and
     * onLoadFinished uses its length to decide whether to rebuild itemInfos.
     */
    private String queryText="";
    private ImageView yellowStarFilterImage;
    private ImageView redStarFilterImage;
    private ImageView greenStarFilterImage;
    private ImageView historyFilterImage;
    /**
     * Each filter flag holds "1" or "0". They are bound in order yellow, red, green, history as
     * the first four query arguments; the click handlers flip them and swap the matching enabled
     * or disabled icon.
     */
    private String yellowStarFilter;
    private String redStarFilter;
    private String greenStarFilter;
    private String historyFilter;
    /**
     * Item ids of the last load made with empty search text. Searching does not rebuild it, so it
     * keeps the full list and positions sent to ItemOrderActivity refer to that list. It is null
     * before the first such load and after a loader reset.
     */
    private ArrayList<ItemInfoBean> itemInfos=null;
    /**
     * Index in itemInfos of the last tapped item; it stays 0 when the id is not found.
     */
    private int currentItemPosition;

    public ItemOrderListFragment() {
        // Required empty public constructor
    }
    
    /**
     * Stores the bundle as fragment arguments. The keys read later are "cliente_id",
     * "destinazione_id" and "subdescr".
     */
    public static final ItemOrderListFragment newInstance(Bundle args){
        new StringBuilder(String.valueOf(TAG)).append(" : newInstance() method");
        ItemOrderListFragment fragment = new ItemOrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only builds views and wires listeners. Adapter, database and loader setup wait for
     * onActivityCreated, which relies on the fields assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        new StringBuilder(String.valueOf(TAG)).append(" : onCreateView() method");
        rootView = inflater.inflate(R.layout.fragment_item_order_list, null);
        new StringBuilder(String.valueOf(TAG)).append(" : fragment_item_order_list is null = ").append(rootView == null);
        itemsListView = ((ListView)rootView.findViewById(R.id.items_listview));
        itemsListProgressBar = ((ProgressBar)rootView.findViewById(R.id.items_list_progressbar));
        itemsListWarnLabel = ((TextView)rootView.findViewById(R.id.items_list_warn_label));
        yellowStarFilterImage = ((ImageView)rootView.findViewById(R.id.yellow_star_promo_filter_image));
        redStarFilterImage = ((ImageView)rootView.findViewById(R.id.red_star_promo_filter_image));
        greenStarFilterImage = ((ImageView)rootView.findViewById(R.id.green_star_promo_filter_image));
        historyFilterImage = ((ImageView)rootView.findViewById(R.id.history_filter_image));
        // Links the search view to the hosting activity's searchable configuration and makes this
        // fragment receive text changes; the view stays expanded because it is not iconified by
        // default.
        SearchManager searchmanager = (SearchManager)getActivity().getSystemService("search");
        SearchView searchview = (SearchView)rootView.findViewById(R.id.item_searchview);
        searchview.setSearchableInfo(searchmanager.getSearchableInfo(getActivity().getComponentName()));
        searchview.setOnQueryTextListener(this);
        searchview.setIconifiedByDefault(false);
        searchview.setQueryHint(getResources().getString(R.string.item_search_label));
        // Looks up the platform id of the search view's text plate by name, so its background can
        // be replaced with the app drawable.
        android.view.View textfield = searchview.findViewById(searchview.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        textfield.setBackgroundResource(R.drawable.search_view_edit_text);
        // Every filter starts enabled ("1") each time the view is created, matching the enabled
        // icons.
        yellowStarFilter = "1";
        redStarFilter = "1";
        greenStarFilter = "1";
        historyFilter = "1";
        // The four handlers follow one pattern. A click flips the flag between "1" and "0", shows
        // the enabled or disabled icon, and calls refreshUI so the list is queried again with the
        // new flag. For example, yellow "1" becomes "0" and shows the disabled icon.
        yellowStarFilterImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                new StringBuilder(String.valueOf(TAG)).append(" : yellowStarPromoFilterImage onClick() method");
                if(yellowStarFilter.equalsIgnoreCase("1")) {
                    yellowStarFilter = "0";
                    yellowStarFilterImage.setImageResource(R.drawable.yellow_star_promo_disable);
                    refreshUI();
                } else {
                    yellowStarFilter = "1";
                    yellowStarFilterImage.setImageResource(R.drawable.yellow_star_promo);
                    refreshUI();
                }
                
            }
        }
        );
        redStarFilterImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                new StringBuilder(String.valueOf(TAG)).append(" : redStarPromoFilterImage onClick() method");
                if(redStarFilter.equalsIgnoreCase("1")) {
                    redStarFilter = "0";
                    redStarFilterImage.setImageResource(R.drawable.red_star_promo_disable);
                    refreshUI();
                } else {
                    redStarFilter = "1";
                    redStarFilterImage.setImageResource(R.drawable.red_star_promo);
                    refreshUI();
                }
                
            }
        }
        );
        greenStarFilterImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                new StringBuilder(String.valueOf(TAG)).append(" : greenStarPromoFilterImage onClick() method");
                if(greenStarFilter.equalsIgnoreCase("1")) {
                    greenStarFilter = "0";
                    greenStarFilterImage.setImageResource(R.drawable.green_star_promo_disable);
                    refreshUI();
                } else {
                    greenStarFilter = "1";
                    greenStarFilterImage.setImageResource(R.drawable.green_star_promo);
                    refreshUI();
                }
                
            }
        }
        );
        historyFilterImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                new StringBuilder(String.valueOf(TAG)).append(" : historyFilterImage onClick() method");
                if(historyFilter.equalsIgnoreCase("1")) {
                    historyFilter = "0";
                    historyFilterImage.setImageResource(R.drawable.history_item_image_disable);
                    refreshUI();
                } else {
                    historyFilter = "1";
                    historyFilterImage.setImageResource(R.drawable.history_item_image);
                    refreshUI();
                }
                
            }
        }
        );
        return rootView;
    }

    /**
     * Runs after onCreateView, so the list view and labels exist. orderDatabase must be set here
     * before the loader starts, since onCreateLoader passes it to QueryCursorLoader.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        new StringBuilder(String.valueOf(TAG)).append(" onActivityCreated() method");
        orderDatabase = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
        args = getArguments();
        if(args != null) {
            clienteId = args.getString("cliente_id");
            destinazioneId = args.getString("destinazione_id");
            subDescription = args.getString("subdescr");
        }
        // The adapter starts without a cursor; it gets one in onLoadFinished.
        itemAdapter = new ItemAdapter(getActivity());
        itemsListView.setAdapter(itemAdapter);
        itemsListView.setOnItemClickListener(this);
        itemsListWarnLabel.setText(R.string.items_list_warn_label);
        // The label is shown until the first load begins and onCreateLoader hides it.
        itemsListWarnLabel.setVisibility(View.VISIBLE);
        // initLoader reuses an existing loader 0 if there is one. onResume then restarts it, so
        // the list is re-queried each time the fragment returns to the foreground.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Re-querying on resume picks up changes made to the database while another screen was
     * showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        new StringBuilder(String.valueOf(TAG)).append(" onResume() method");
        refreshUI();
    }

    /**
     * private method to refresh the loader 
     */
    private void refreshUI() {
        new StringBuilder(String.valueOf(TAG)).append(" refreshUI() method");
        // restartLoader discards the current loader 0 and calls onCreateLoader again, so the new
        // loader reads the current filter flags and search text.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * private method to start the order activity
     */
    private void startItemOrderActivity() {
        // Extras use the same keys as this fragment's arguments, plus "info_items" for the id list
        // and "current_item" for the tapped index.
        Intent intent = new Intent(getActivity(), ItemOrderActivity.class);
        intent.putExtra("cliente_id", clienteId);
        intent.putExtra("destinazione_id", destinazioneId);
        intent.putExtra("subdescr", subDescription);
        intent.putParcelableArrayListExtra("info_items", itemInfos);
        intent.putExtra("current_item", currentItemPosition);
        startActivity(intent);
    }

    /**
     * Runs on every initLoader or restartLoader for id 0. It hides the warning label, shows the
     * progress bar until onLoadFinished, and builds a loader from the current field values.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        new StringBuilder(String.valueOf(TAG)).append(" : onCreateLoader() method");
        itemsListWarnLabel.setVisibility(View.GONE);
        itemsListProgressBar.setVisibility(View.VISIBLE);
        // Argument order must match the placeholders of the query: four flags, client id,
        // destination id, then the search pattern. For example, text "abc" becomes "%abc%", and
        // empty text becomes "%%".
        String[] filters = new String[] {yellowStarFilter, redStarFilter, greenStarFilter, historyFilter, clienteId, destinazioneId, "%" + queryText + "%"};
        // The query string comes from Decryptor.decryptString applied to the stored constant
        // below, and it runs against orderDatabase with the filters array as arguments.
        return new QueryCursorLoader(getActivity(), orderDatabase, Decryptor.decryptString(getActivity(),
                "5ulBeYSvTunSK5SRtZo9EQf4R1xZuJUvaycu+XXrJ45SdT0usAWcIOrPPP+ksuOwC7L/ORO+HTPPFazYFgnhnYb29YinjCUNJ+OpH1bbsnC8/8HoEZnfL55WG/gApRhYBBbhDONpoH2jHoF5KpO+IbjLv8Bu2nTBZP8+Z7VlDGr7uFYO5S2Viblwc5WJ1MuWd0OAzckc+18JsEdb7+igcihSDAG7LXgbKTc+nip+2sxD05C0YYW8nswv32J5kkYEPadncrLEuG+AaNUB2PEvQ4nE5KKfunTL41BTZAOza7u9g/NU/NTakDHNAo7xf8wHr3DR2WCpxPiUlIqYkKWw/g2MYxMqu/7JWgWrxKrRJNZ52e6OaNFzHLzo6V0HWIHSa2yTiLeMZi++7oTN8O7OrGw+01VI0egsyr9NbmTDY4CQFglf6cETzIXq6xXQj9GTV8sAl5OMNTK/icbpcuuxlZ6Xhsscsje0YSwuzRodfuKEgGcFqQCku616pBZx6YrLCqtQoKphpZc0Lh1V2oQACweJwPwXOZEarq23zDaEiaJb1CBaVtdWDSk6pMY2+zN5ZRVqj95+5NqUtu5D7yYrTgT6Xl28+Ptm0ybSzGHOc7lkousM/6aOuXTnel5tsheoBilC04J6j3hhe+2LVAZrvRfLWlcB28kn8KfBbl6aYEh6YA27RWm2N6FkvLXRyI181DEEre28j1PWM3aMYQKz52F4YjDneTZk3ZU4i2c86Q5sfuT0qAa2uv5SQQD3PpXNfvhKhN2ZjgbhBwnbMIsMQwGf+6pgGN+/xH7Pr4SNDr0GdlL84hfufQFpT3jgj3hu0F2ga28pm3Q7PhDYU+TxL6VDyXWsQXtTmhLjfyqiCPMGepyxT4AJUNP8byvlDBefmLCCN/lZ8AaXga0Pql734RJr+GJxUumgC2bKvB2134mNP2Juc0kwVnLfeSuROYwP9qHnQH9KV6sw8dL/s+xMhCjBEs9BOFdSezvIVqn55fbck90r7CP1qAab9Roz1zJolPmB8om7boC6Z2EGD9siuApTvl4Sf7Q4Q+U4ihfD0Q7dk1ajtb2j/WobdgkeqbItAgsl46nHuoNJKvhqfAQmh8/GCMYGu5ZhAVQAikfb3IRFr5oh6AYd6Y39ule3ab6kxIS4EMJTSEtWw5s+DfR+97jtFLYlU3aY+I6fLr8rlanZ1LZMdyAnaPJfZeELD7JoNZmD+ZqWONxpA0UhVJtlrgzY6p/HBqQ87mhDI+Ec+1u/t0zOSXxZB5Zb/cPzeQZvOlNlUL7RUa8EIlmNzzLQvw4X5kWbRsCmeuAlagq7HoAmqkEnyWCha6+JWDsBL9WEb4II9kdYY6Exccxy0/krFKk1Ux+y4xG94k8sPBzlWECtXvAE6TdkN1qiwi0MvqwHKk2LXw8WDVqmCe7s2XLXmHc1vSDBVRGLcn1FcrJOIEUPVVL4AXo3eS1FYgRJtGp5mBAi746TXG/f2csF2QnAClZFCBRhmyUup7GfCri11G9LRH8dOdMxjD5JrhyCiWH3mNvRqjkf08KXZ7uRgcMtKidGScuPzIVbfW/kGN/Hteq5HJOVeYO75geQZlWL9JPGHD4M7E+hQ3TjqK/5v5smUouvd39klZXQs3qgv6eJWCWVd3jBbuOTIksdroIQkHEYnmBx6jlMZ4PWsygDl0R1f1Long55y0gt0OhxSTR6COaVaAJ9EF//xPcm/2kZGPyVhG+J3Y7v1E7c34sINOHLqfk6awZeQDRHS4YZi+5JipmGWPfVEMmUkB7PowD5LI3Pi1g6G55X5rzFjmqaHf4DOcA4A8nQMSAnR9lUG+uVgUSt/RffyxY1WVHxT47EAFLjjolT3MzlJ1i6VJOvn+PI/RLOSDT2aBHeMwUAf8Pb589u/n/pdaEwLSt+xDbbqCTfmMBajnXz/20tJKPudYgETNo0QHZoNkDqkIk0WuXXj4ZZ1RQV9iqiF8Olb3SZRUVwsGU7b79SKVB0MbBPJXGFFzoc2xTwYqGiiwDUCPaaggRTWHm8DYmETl2Fb8NCuZ0NodSGfCUOAEALowMj75WvPntBno4aDvZ/FhjsNu19nVPI+HTMjYJptw1rOO8xj3gnYMMPtXXfI40BIvTza+4in/jsLA6/BNMI7QhxMubtp1kVg80vja/f85NIhY1MDcesyDXVl9l7JooBJdKdbeAAbj63nJOXk8xY9q6CTV/gVE1M8A/9PuDJo/4EOqbTxCUZexyvdryQAolfuf915c5rwGUQ38KFV+lcAoD5PL1BYgm6w1MftZTMQen2koDwsAB5HJ6WDBjr09ffo6/ERsP1lBibbP5DPNYeJ1QQdNhifpNZLUpdsspgB3dkRXwbaU54Ni4b7iz0WG0ej9Zlmma3vRMxujqg+fUQ0hEIbSul5v/8Sp0gIymnxkJU1jQfdH9B11h4Ah0QKEnT4tgs1bu7UReB5nlORU+rbF3y7OryYqbxFIyXhwhN4ZrOsrMPLz1TGU4dvSRJlYDaJXsFZAGKoDsm32aaQWa9Cp3tUjTZjusge9DWultFdniTQbZPUjHvoQXozAss5eUmWSkrw+YCWZq3d6uMzeQu4+yEQi0RrlpR6sBSfAaWV4IP8dABZe6WHdw86LHbP/Vf/Z38+6C0CWiSfxEX/0zKWQpaMgmVXH/VjtcYlT+PTGCT/UhRwD8lL1jV+NO6hZ8vKHlcxf64lbTtr5O66apfV3PF5SOEwOetUmgUbdDlXq6sP39n4f+PqfdqtfFq2++FmB23CLkQHaRd9SiST63tUZLb0qpDr5fh6zWQg2GYbUODSUWk4S5mFTxDyWJIn9FqEjyCRZ5BVoV8TQHHhIZRZHppxjG9j4kakZNJuvmE9VjK036T7okpMBw1y8vvcEgRYydy4Ct4Me0GALSyPVeiKe8okGRfYEXffs4dBI1qcMdRU8Vfk3ygj1cgc3a6McrS85y1363GaTbGnsaZQ1KNLTEVw7mICsO7eHPoDsA1hZ7jKN0BsQPa3MQLTeRF0vv8/v6wAPjhbUyj8/H7x6qoKbTr0vRp3zekuWqP3hgSLCAXAsR1OR0wdcB+k+zZzjuImRlWQu82/g6Itk+zf0xpzD6QSs1Ojm2Qex78aGepsuN6v/EbkdQ0fT9nUQoT5VwQtEdn4hhI/8TKchXjGiiio3XkU1br64IgrdphxpwsVTH08sybpIuBddBCLD/cC+60dX5SmHMhraGi5cTnC1zfMwpEBDvuMKRdfdPTTETX+6OznpWQSOmUj3BwtDFaIFSJXVKKyhXcVcnz+WFcpJqlKHYptmJiTAdNUs6SgQpTUFrfG//EwzcuS7UZfzuuxnFzxeXwTupl9Mr33X423sKZ3PZefQ5DouwNlFeITTUtjk+Tm9YspNWr86HQjW9JcijOCi32NUgEZPIVRIMzDh83oHt9/yW2mhLtJWq1w04FofiY1W/foPv1xuIRanhgrP/4jYWAulTykkOZyHSpvhewhw8vtZsQ7s3qDfCO6niFvkLpgc87J1hMp83EObO+S2VoIV4L6IWyOH+VN3Qi3SukKJI9bFCyPOzit0g5gWWm8Wbcn8NRgY4DQsH502wUTtj2/V1GWIjKdMl+JlwIC4jqp/wbLt2UKogGk0Uoa0NpLx4f/6OA4yGZLQZShYrOONTyBC2omUMt7Q=="),
                filters);
    }

    /**
     * Swaps the loaded cursor into the adapter and, when no search text is set,
     * collects the ids of all listed items
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        new StringBuilder(String.valueOf(TAG)).append(" : onLoadFinished() method");
        if(itemAdapter != null && cursor != null) {
            itemAdapter.swapCursor(cursor);
            // Only an unfiltered load rebuilds itemInfos. With ids A, B and C listed and no search
            // text, itemInfos becomes [A, B, C] in cursor order.
            if(queryText.length() == 0) {
                int columnIndex = cursor.getColumnIndex("articolo_id");
                itemInfos = new ArrayList<>();
                // Walks every row from the first until isAfterLast, reading "articolo_id". An
                // empty cursor leaves itemInfos empty.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    itemInfos.add(new ItemInfoBean(cursor.getString(columnIndex)));
                    cursor.moveToNext();
                }
            }
        }
        // Runs even for a null cursor, so the progress bar never stays visible after a load ends.
        itemsListWarnLabel.setVisibility(View.GONE);
        itemsListProgressBar.setVisibility(View.GONE);
        itemsListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        new StringBuilder(String.valueOf(TAG)).append(" : onLoaderReset() method");
        if(itemAdapter != null) {
            // Detaches the cursor so the adapter no longer reads it once the loader releases it,
            // and clears the id list that came from it.
            itemAdapter.swapCursor(null);
            itemInfos = null;
        }
    }
    
	/**
	 * Click to Edit the item content
	 */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long l) {
        new StringBuilder(String.valueOf(TAG)).append(" onListItemClick() method");
        // The adapter returns the cursor moved to the tapped position, so the reads below come
        // from that row.
        selectedCursor = (Cursor) adapterview.getAdapter().getItem(position);
        new StringBuilder(String.valueOf(TAG)).append(" : ClienteId = ").append(clienteId);
        new StringBuilder(String.valueOf(TAG)).append(" : ClienteIdDestinazione = ").append(destinazioneId);
        String idArticolo = selectedCursor.getString(selectedCursor.getColumnIndex("articolo_id"));
        new StringBuilder(String.valueOf(TAG)).append(" : IdArticolo = ").append(idArticolo);
        int isDocUpdatable = selectedCursor.getInt(selectedCursor.getColumnIndex("isupdatable"));
        new StringBuilder(String.valueOf(TAG)).append(" : isDocUpdatable = ").append(isDocUpdatable);
        // Linear search for the tapped id in itemInfos, comparing ignoring case. Tapping C in [A,
        // B, C] sets currentItemPosition to 2; if there is no match it keeps 0.
        int i=0;
        Iterator iterator = itemInfos.iterator();
        currentItemPosition = 0;
        do {
            if(!iterator.hasNext()) {
                break;
            }
            ItemInfoBean info = (ItemInfoBean)iterator.next();
            if(info.itemId.equalsIgnoreCase(idArticolo)) {
                currentItemPosition = i;
                new StringBuilder(String.valueOf(TAG)).append(" : Global item position = ").append(i);
                break;
            }
            i++;
        } while(true);

        // An "isupdatable" value of 1 asks the user first. Any other value starts the order
        // activity directly.
        if(isDocUpdatable == 1) {
            AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
            dialogbuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogbuilder.setTitle(R.string.warn_title);
            dialogbuilder.setMessage(R.string.open_docum_warn_label);
            dialogbuilder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
            	/**
            	 * Opens the document for the client and destination, then starts the order activity
            	 */
                @Override
                public final void onClick(DialogInterface dialoginterface, int i) {
                    new StringBuilder(String.valueOf(TAG)).append(" : openDocum onClick() positive");
                    // The progress dialog is shown before the posted runnable, and the runnable
                    // dismisses it once openDocument returns.
                    final ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setMessage(getResources().getString(R.string.wait_label));
                    progress.show();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // openDocument is called with the same client and destination ids
                            // passed to the order activity. Its boolean result decides whether the
                            // activity starts.
                            boolean opened = orderDatabase.openDocument(clienteId, destinazioneId);
                            if(progress.isShowing())
                                progress.dismiss();
                            // When the document is not opened, the dialog closes and the user
                            // stays on the list.
                            if (opened) startItemOrderActivity();
                        }
                    }
                    );
                }
            }
            );
            // Declining skips openDocument and starts the order activity directly.
            dialogbuilder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
            	/**
            	 * Just simply need to open directly the activity
            	 */
                @Override
                public final void onClick(DialogInterface dialoginterface, int i) {
                    new StringBuilder(String.valueOf(TAG)).append(" : openDocum onClick() negative");
                    startItemOrderActivity();
                }
            }
            );
            dialogbuilder.show();
        } else {
            startItemOrderActivity();
        }
    }

    /**
     * Restarts the loader on every keystroke, so the list filters while typing. Returning true
     * marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        new StringBuilder(String.valueOf(TAG)).append(" : SearchView onQueryTextChange method()");
        queryText = TextUtils.isEmpty(newText) ? "" : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    /**
     * Submitting does nothing more because onQueryTextChange has already filtered the list.
     * Returning true marks the submit as handled by this listener.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }


}
