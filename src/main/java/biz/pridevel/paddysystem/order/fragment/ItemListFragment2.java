/*
 * Shows a searchable list loaded by loader 0 through dbHelper, queried with the client and
 * destination ids received as arguments plus the typed search text, and opens the next level on a
 * tap. onCreateView must have run before the loader callbacks, since onCreateLoader and
 * onLoadFinished toggle its progress bar, warning label and list. Each text change in either
 * search box, and each resume, restarts the loader, and onLoadFinished swaps the new cursor into
 * CompanyListAdapter. A tap reads the row's "cat" and puts ItemListFragment in this fragment's
 * place on the back stack, forwarding the ids and subdescr.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.CompanyListAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;

/**
 * Implements the raw LoaderCallbacks, so onLoadFinished receives an Object that it casts to
 * Cursor.
 */
public class ItemListFragment2 extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
	private final static String TAG = ItemListFragment2.class.getSimpleName();

	//VIEW
	private View rootView;

	//ADAPTER
	private CompanyListAdapter adapter;

	//UTILITY
	private Bundle arguments;
	/**
	 * Read from the arguments in onActivityCreated; both become the first two query arguments and
	 * are forwarded to the next fragment.
	 */
	private String clienteId;
	private String destinazioneId;
	private DatabaseHelper dbHelper;
	/**
	 * The adapter's cursor positioned on the clicked row; it is only read in onItemClick.
	 */
	private Cursor selectedCursor;
	/**
	 * Starts empty, so the first load's third argument is "%%".
	 */
	private String query = "";

	//WIDGET
	private ListView listView;
	private ProgressBar progressBar;
	private TextView warnLabel;
	/**
	 * Taken from the arguments and passed unchanged to the next fragment.
	 */
	private String subDescription;

	//NEW INSTANCE METHOD
	public static final ItemListFragment2 newInstance(Bundle arguments){
		Log.i(TAG,TAG + " : newInstance() method");
		ItemListFragment2 itemListFragment2 = new ItemListFragment2();
		// The arguments travel through setArguments so they survive fragment re-creation and are
		// read back in onActivityCreated.
		itemListFragment2.setArguments(arguments);
		return itemListFragment2;
	}

	//CREATE THE VIEW OF THE FRAGMENT
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG,TAG + " : onCreateView() method");
		
		//Inflate the XML
		rootView = inflater.inflate(R.layout.fragment_item_list, null);	
		Log.i(TAG,TAG + " : fragment_item_list is null = "+ (rootView == null));

		//Get the ListView Widget
		listView = (ListView)rootView.findViewById(R.id.items_listview);

		//Get the Warning Widget
		progressBar = (ProgressBar)rootView.findViewById(R.id.items_list_progressbar);
		warnLabel = (TextView)rootView.findViewById(R.id.items_list_warn_label);

		//Get the SearchView
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) rootView.findViewById(R.id.item_searchview);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
	    // This fragment is the text listener, so each edit reaches onQueryTextChange.
	    searchView.setOnQueryTextListener(this);
	    searchView.setIconifiedByDefault(false);
	    searchView.setQueryHint(getResources().getString(R.string.item_search_label));	  
	    
	    //Get the search plate
	    int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
	    View searchPlateView = searchView.findViewById(searchPlateId);
	    searchPlateView.setBackgroundResource(R.drawable.search_view_edit_text);
		
		return rootView;
	}

	//ON ACTIVITY CREATION METHOD
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG,TAG + " onActivityCreated() method");

		//Initialize the SQLITE helper
		dbHelper = DatabaseHelper.getInstance(getActivity(),"paddy_order.db");

		//Get the arguments
		arguments = getArguments();
		// Without arguments, both ids and subdescr stay null and are passed on as null.
		if (arguments != null){
			clienteId = arguments.getString("cliente_id");
			destinazioneId = arguments.getString("destinazione_id");
			subDescription = arguments.getString("subdescr");
		}

		//Initialize the adapter
		adapter = new CompanyListAdapter(getActivity());
		listView.setAdapter(adapter);

		//Add the listener
		listView.setOnItemClickListener(this);

		//Create the label
		warnLabel.setText(R.string.items_list_warn_label);
		// onCreateLoader, called from initLoader just below, hides this label again and shows the
		// progress bar instead.
		warnLabel.setVisibility(View.VISIBLE);

		//Initialize the loader
		getLoaderManager().initLoader(0, null, this);
	}

	//ON RESUME METHOD
	@Override
	public void onResume() {
		super.onResume();
		// Restarting discards the current load and runs the query again, so the list is refreshed
		// each time the fragment resumes.
		Log.i(TAG,TAG + " onResume() method");
		// Restart the loader to reload the data
		getLoaderManager().restartLoader(0, null, this);
	}

	//CREATE THE LOADER THAT WILL PERFORM THE QUERY
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.i(TAG,TAG + " : onCreateLoader() method");
		// Progress stays visible from loader creation until onLoadFinished.
		warnLabel.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		//Create the query
		String cipheredQuery = "RTSkcUU+sf0uhpAXTfU9UCpUU3hafMn6q4JymArK+/NPr8So1GpO7Y9ji5oWXzYvvxTSF/HEGzzd7rLHSfECr3P386aSx/7PMa2PFm+VW12uR21RYCQMZ0vJ+6AYt1ePp5Eo51f7bzIfqlX3xbfshCjAn9TNlkn7zxGR6FxfyaVCcvAdu73/4buhvxM3PLrq3oWLhc0J7Jy4lY/fRJ74+YkMds4Gk8t21BEh2dqfTrE+dNhp+ww+s3z/X+L9EkpX";
		// The query text is passed through Decryptor.decryptString each time a loader is created.
		String decipherdQuery = Decryptor.decryptString(getActivity(), cipheredQuery);
		// The arguments are bound in this order: client id, destination id, then the search text
		// wrapped in %. For example, typing "ab" gives "%ab%", and an empty search gives "%%".
		String selectionArgs [] = new String[] {clienteId, destinazioneId,"%"+query+"%"};

		//Create the loader
		QueryCursorLoader queryCursorLoader = new QueryCursorLoader(getActivity(), dbHelper, decipherdQuery, selectionArgs);

		return queryCursorLoader;
	}

	//ON LOAD FINISHED
	@Override
	public void onLoadFinished(Loader cursorLoader, Object object) {
		
		Cursor cursor = (Cursor) object;
		Log.i(TAG,TAG + " : onLoadFinished() method");

		// A null cursor leaves the list showing the previous rows. swapCursor does not close the
		// cursor it replaces.
		if (adapter != null && cursor != null) {
			
			//add the cursor to the adapter
			adapter.swapCursor(cursor);
		}

		// Both indicators are hidden and the list is shown even when the cursor was null.
		warnLabel.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	//LISTENER ON RESET
	@Override
	public void onLoaderReset(Loader cursorLoader) {
		Log.i(TAG,TAG + " : onLoaderReset() method");
		//clean the adapter data			
		if (adapter != null){
			// Detaching the cursor before the loader releases it keeps the list from reading a
			// released cursor.
			adapter.swapCursor(null);
		}
	}

	//LISTENER ON LIST ITEM CLICK
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG,TAG + " onListItemClick() method");
		// The item is cast to Cursor, positioned on the clicked row, and "cat" is read from it
		// straight away.
		selectedCursor = (Cursor) parent.getAdapter().getItem(position);
		String cat = selectedCursor.getString(selectedCursor.getColumnIndex("cat"));

		//Get the variables 
		Log.i(TAG,TAG + " : ClienteId = " + clienteId);
		Log.i(TAG,TAG + " : ClienteIdDestinazione = " + destinazioneId);

		//Create the bundle
		Bundle arguments =  new Bundle();
		// This local bundle shadows the field of the same name and carries the three inherited
		// values plus the chosen cat.
		arguments.putString("cliente_id", clienteId);
		arguments.putString("destinazione_id",destinazioneId);
		arguments.putString("subdescr",subDescription);
		arguments.putString("cat",cat);

		//Get the fragmentTransaction manager
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		//add the back stack
		fragmentTransaction.addToBackStack(null);

		//hide and replace the fragment in the view
		fragmentTransaction.hide(this);
		// getId() is the container this fragment sits in, so ItemListFragment takes its place, and
		// the back stack entry lets Back restore this list.
		fragmentTransaction.replace(this.getId(),ItemListFragment.newInstance(arguments));

		//confirm the transaction
		fragmentTransaction.commit();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the submit as handled, so the SearchView does not launch its own
		// search; filtering already happens on each text change.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String searchNewText) {
		Log.i(TAG,TAG + " : SearchView onQueryTextChange method()");
		// Every change restarts loader 0, so the list is queried again on each edit. Clearing the
		// box resets query to "" and the third argument to "%%".
		query = TextUtils.isEmpty(searchNewText) ? "" : searchNewText;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}
	
	//OPTION MENU METHODS
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		
		//remove the search widget if it is already in the menu
		if (menu != null){
			// An existing search item is removed first, so inflating menu_search leaves only one.
			MenuItem menuItem = menu.findItem(R.id.action_search);
			if (menuItem != null){
				menu.removeItem(R.id.action_search);
				Log.i(TAG,TAG + " search widget removed");
			}
		}
		
		//inflate the menu
		menuInflater.inflate(R.menu.menu_search, menu);
		
		//Get the SearchView and set the query listener
		final MenuItem menuItem = menu.findItem(R.id.action_search);
	    final SearchView searchView = (SearchView) menuItem.getActionView();
	    // The action-bar SearchView reports to the same listener, so it and the in-layout search
	    // box both drive query.
	    searchView.setOnQueryTextListener(this);
		
	    super.onCreateOptionsMenu(menu, menuInflater);
	    Log.i(TAG,TAG + " onCreateOptionsMenu() method");
	}
}
