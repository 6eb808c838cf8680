/*
 * Lists the articles for the clienteId and destinazioneId passed in the fragment arguments,
 * filters them as the user types, and opens ItemOrderActivity for a tapped row. onActivityCreated
 * reads the arguments and starts loader 0, which is restarted on every resume and on every
 * search-text change, and onLoadFinished hands each result cursor to the adapter. A load with an
 * empty search text also rebuilds itemInfos, the full list of article ids, so a tap can find the
 * article's index in the full list even while a filter is active. A row whose isupdatable column
 * is 1 raises a confirmation dialog before the order screen opens.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class ItemListFragment3 extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	private static final String TAG = ItemListFragment3.class.getSimpleName();
	private View rootView;
	private ProgressBar progressBar;
	private TextView warnLabel;
	private ListView listView;
	private DatabaseHelper dbHelper;
    private ItemAdapter adapter;
    /**
     * Filled from the arguments in onActivityCreated, and null when no arguments were given; they
     * become the first two query arguments and the first extras of the order intent.
     */
    private String clienteId;
	 private String destinazioneId;
	 private String subDescr;
	 /**
	  * The adapter's item for the tapped row, a Cursor positioned on that row and read for
	  * articolo_id and isupdatable.
	  */
	 private Cursor selectedCursor;
	 /**
	  * Index of the tapped article within itemInfos, not within the possibly filtered list on
	  * screen.
	  */
	 private int currentItemPosition;

	private Bundle arguments;
	/**
	 * Set only by loads with an empty search text and cleared in onLoaderReset, so during
	 * filtering it still holds the last unfiltered list.
	 */
	private ArrayList<ItemInfoBean> itemInfos = null;

	/**
	 * The bundle becomes the fragment arguments, read back in onActivityCreated under the keys
	 * cliente_id, destinazione_id and subdescr.
	 */
	public static final ItemListFragment3 newInstance(Bundle args) {
		new StringBuilder(String.valueOf(TAG)).append(" : newInstance() method");
		ItemListFragment3 fragment = new ItemListFragment3();
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		new StringBuilder(String.valueOf(TAG)).append(" : onCreateView() method");
		rootView = inflater.inflate(R.layout.fragment_item_list, null);
		new StringBuilder(String.valueOf(TAG)).append(" : fragment_item_list is null = ").append(rootView == null);
		listView = (ListView) rootView.findViewById(R.id.items_listview);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.items_list_progressbar);
		warnLabel = (TextView) rootView
				.findViewById(R.id.items_list_warn_label);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) rootView
				.findViewById(R.id.item_searchview);
		// Takes the searchable configuration of the hosting activity, while text changes go to
		// onQueryTextChange through the listener set next.
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);
		searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.item_search_label));

		// Looks up the framework's search_plate view inside the SearchView by name so its
		// background can be replaced with search_view_edit_text.
		int searchPlateId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(searchPlateId);
		searchPlate.setBackgroundResource(R.drawable.search_view_edit_text);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new StringBuilder(String.valueOf(TAG)).append(" onActivityCreated() method");
		// Opens the shared helper for paddy_order.db, which every loader created by onCreateLoader
		// queries.
		dbHelper = DatabaseHelper.getInstance(getActivity(),
				"paddy_order.db");
        arguments = getArguments();
		if (arguments != null) {
			 clienteId = arguments.getString("cliente_id");
			 destinazioneId = arguments
						.getString("destinazione_id");
			 subDescr = arguments.getString("subdescr");
		}
		adapter = new ItemAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Shown until the first load starts, because onCreateLoader hides it and shows the
		// progress bar.
		warnLabel.setText(R.string.items_list_warn_label);
		warnLabel.setVisibility(View.VISIBLE);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		new StringBuilder(String.valueOf(TAG)).append(" onResume() method");
		// restartLoader drops the previous loader and queries again, so returning from the order
		// screen shows rows as they are now.
		getLoaderManager().restartLoader(0, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		new StringBuilder(String.valueOf(TAG)).append(" : onCreateLoader() method");
		warnLabel.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Three query arguments in a fixed order: clienteId, destinazioneId, then the search
		// pattern.
		String selectCliente = clienteId;
		String selectDestinazione = destinazioneId;
		// The search text is wrapped in percent signs, so "ros" becomes "%ros%", and an empty
		// search becomes "%%".
		String search = "%" + searchQuery + "%";
		String selectArgs[] = new String[] { selectCliente, selectDestinazione, search };
		// The query text comes from Decryptor.decryptString at each load, and selectArgs are
		// passed to the loader with it.
		return new QueryCursorLoader(getActivity(), dbHelper,
				Decryptor.decryptString(getActivity(), "5ulBeYSvTunSK5SRtZo9EQf4R1xZuJUvaycu+XXrJ45SdT0usAWcIOrPPP+ksuOwC7L/ORO+HTPPFazYFgnhnYb29YinjCUNJ+OpH1bbsnC8/8HoEZnfL55WG/gApRhYBBbhDONpoH2jHoF5KpO+IbjLv8Bu2nTBZP8+Z7VlDGr7uFYO5S2Viblwc5WJ1MuWd0OAzckc+18JsEdb7+igcihSDAG7LXgbKTc+nip+2sxD05C0YYW8nswv32J5kkYEPadncrLEuG+AaNUB2PEvQ4nE5KKfunTL41BTZAOza7u9g/NU/NTakDHNAo7xf8wHr3DR2WCpxPiUlIqYkKWw/g2MYxMqu/7JWgWrxKrRJNZ52e6OaNFzHLzo6V0HWIHSa2yTiLeMZi++7oTN8O7OrGw+01VI0egsyr9NbmTDY4CQFglf6cETzIXq6xXQj9GTV8sAl5OMNTK/icbpcuuxlZ6Xhsscsje0YSwuzRodfuKEgGcFqQCku616pBZx6YrLCqtQoKphpZc0Lh1V2oQACweJwPwXOZEarq23zDaEiaJb1CBaVtdWDSk6pMY2+zN5ZRVqj95+5NqUtu5D7yYrTgT6Xl28+Ptm0ybSzGHOc7lkousM/6aOuXTnel5tsheoBilC04J6j3hhe+2LVAZrvRfLWlcB28kn8KfBbl6aYEh6YA27RWm2N6FkvLXRyI181DEEre28j1PWM3aMYQKz52F4YjDneTZk3ZU4i2c86Q5sfuT0qAa2uv5SQQD3PpXNfvhKhN2ZjgbhBwnbMIsMQwGf+6pgGN+/xH7Pr4SNDr0GdlL84hfufQFpT3jgj3hu0F2ga28pm3Q7PhDYU+TxL6VDyXWsQXtTmhLjfyqiCPMGepyxT4AJUNP8byvlDBefmLCCN/lZ8AaXga0Pql734RJr+GJxUumgC2bKvB2134mNP2Juc0kwVnLfeSuROYwP9qHnQH9KV6sw8dL/s+xMhCjBEs9BOFdSezvIVqn55fbck90r7CP1qAab9Roz1zJolPmB8om7boC6Z2EGD9siuApTvl4Sf7Q4Q+U4ihfD0Q7dk1ajtb2j/WobdgkeqbItAgsl46nHuoNJKvhqfAQmh8/GCMYGu5ZhAVQAikfb3IRFr5oh6AYd6Y39ule3ab6kxIS4EMJTSEtWw5s+DfR+97jtFLYlU3aY+I6fLr8rlanZ1LZMdyAnaPJfZeELD7JoNZmD+ZqWONxpA0UhVJtlrgzY6p/HBqQ87mhDI+Ec+1u/t0zOSXxZB5Zb/cPzeQZvOlNlUL7RUa8EIlmNzzLQvw4X5kWbRsCmeuAlagq7HoAmqkEnyWCha6+JWDsBL9WEb4II9kdYY6Exccxy0/krFKk1Ux+y4xG94k8sPBzlWECtXvAE6TdkN1qiwi0MvqwHKk2LXw8WDVqmCe7s2XLXmHc1vSDBVRGLcn1FcrJOIEUPVVL4AXo3eS1FYgRJtGp5mBAi746TXG/f2csF2QnAClZFCBRhmyUup7GfCri11G9LRH8dOdMxjD5JrhyCiWH3mNvRqjkf08KXZ7uRgcMtKidGScuPzIVbfW/kGN/Hteq5HJOVeYO75geQZlWL9JPGHD4M7E+hQ3TjqK/5v5smUouvd39klZXQs3qgv6eJWCWVd3jBbuOTIksdroIQkHEYnmBx6jlMZ4PWsygDl0R1f1Long55y0gt0OhxSTR6COaVaAJ9EF//xPcm/2kZGPyVhG+J3Y7v1E7c34sINOHLqfk6awZeQDRHS4YZi+5JipmGWPfVEMmUkB7PowD5LI3Pi1g6G55X5rzFjmqaHf4DOcA4A8nQMSAnR9lUG+uVgUSt/RffyxY1WVHxT47EAFLjjolT3MzlJ1i6VJOvn+PI/RLOSDT2aBHeMwUAf8Pb589u/n/pdaEwLSt+xDbbqCTfzsuRwwiAeB/zB/8CvhtUezjHx2a4nXcdH00PfZG9dUcQQznS35LwPRoZ2tcJ2r8SwnxcfexkeOccpUFguqn6LHlJo/8D6w6lvdiHUV30CGwRARh6Q4y/1uIPBspJ9spO7uxpZzMNJSQoI0EHi32pBeUnF9EPoMuK6nQN7Pugmc4qye8QAn5VL4PArwVY7VNjE2Oo+Z4CUQdebA+TcF1ZQglprLpfuCwhHxa4Af6IuxuJzp2NK0qtYVa4lL+V+smaQlHOALaYwx2qEdZJUZ8ide/d5H87Tl34sPHURfGVKkJmIQzbuEtEGjpN8LhQe6JDmyDJVbFzAskODMEPBCqzotCLUpbJm9Ri1IXi37pl52rc/gs+J/zlfmtIFz2MHIkqa5HOZAUEy1LYDPg83cSEF6Bu45JqGTY93MCNna2odOttmDlXyDMNu4eRNc026Y+UElGwqmlGIZgtVt8U/aU8E+ywYQI0PtnfGZ9oAJBF1WHEodZYxm6Hqazj2TzlZregUeImB66JVhEEUX38CFviNrlttvO1lO4buIib8D1O0nwQMkLD+dCZtSAuYZAqVhfm+h8wl9Zfz7BDc4pSOdUTpe7DTEfrFrWOzQWn4NcfueuXI8ya+pVQPv4J5T6rtlvdKNd4n5YOtefmU32J+ban/4sHzLwNHAGJYI6LzM51hfbQ8lPGefAUzeQO63qv9Dt+f9mEhVdKztk29fwAYwnYBWJy89phTMYJnKD49l7nB+c32IQAapiTC0RZJ4s1E15fGW/C4zd0G4GLcN1PKRLRW6DaJ3brBEQFoV53WjMvFh7XdiQ/UbQRIqYiLx0CfytGf5HXFck0iY1wGkoXvzMJnDGdcSnK6NpZT5R1R45oTKnW4+dBPrZLIyYGwg8v+1NTltkgY74/dxNBni7djN1LAKZn6+YjzxpncdG9ig1TvRI4X79NANNj2JQG3a96iSg64Gorvnt26QHtitVuhcTHYytObMFNPSVVvWaVJgo1KYE="),
				selectArgs);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		new StringBuilder(String.valueOf(TAG)).append(" : onLoadFinished() method");
		// With a null cursor the adapter keeps its old rows, yet the progress bar is still hidden
		// below.
		if (adapter != null && cursor != null) {
			adapter.swapCursor(cursor);
			// Only an unfiltered result rebuilds itemInfos, so positions sent to the order screen
			// always refer to the full article list.
			if (searchQuery.length() == 0) {
				int columnIndex = cursor.getColumnIndex("articolo_id");
				itemInfos = new ArrayList<ItemInfoBean>();
				// Walks every row from the first, so a result of 3 rows gives 3 ItemInfoBean
				// entries in cursor order.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					itemInfos.add(new ItemInfoBean(cursor.getString(columnIndex)));
					cursor.moveToNext();
				}

			}

		}

		warnLabel.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		new StringBuilder(String.valueOf(TAG)).append(" : onLoaderReset() method");
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		if (adapter != null) {
			adapter.swapCursor(null);
			itemInfos = null;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v,
			final int position, final long id) {
		new StringBuilder(String.valueOf(TAG)).append(" onListItemClick() method");
		// The adapter returns its cursor moved to the tapped position, so the reads below come
		// from that row.
		selectedCursor = (Cursor) parent.getAdapter().getItem(position);
		new StringBuilder(String.valueOf(TAG)).append(" : ClienteId = ").append(clienteId);
		new StringBuilder(String.valueOf(TAG)).append(" : ClienteIdDestinazione = ").append(destinazioneId);
		String itemId = selectedCursor.getString(selectedCursor.getColumnIndex("articolo_id"));
		new StringBuilder(String.valueOf(TAG)).append(" : IdArticolo = ").append(itemId);
		int isDocUpdatable = selectedCursor.getInt(selectedCursor.getColumnIndex("isupdatable"));
		new StringBuilder(String.valueOf(TAG)).append(" : isDocUpdatable = ").append(isDocUpdatable);
		// Stays 0 when no entry in itemInfos matches the tapped article id.
		currentItemPosition = 0;
		int i=0;
		// Takes the first entry whose id matches, ignoring case, so with ids A, B, C a tap on B
		// gives position 1.
		for (ItemInfoBean info : itemInfos) {
			if (info.itemId.equalsIgnoreCase(itemId)) {
				currentItemPosition = i;
				new StringBuilder(String.valueOf(TAG)).append(" : Global item position = ").append(i);
				break;
			}
			i++;
		}
		// When the value is 1 the user is asked first. Both answers open the order screen, but
		// only "yes" calls openDocument before it.
		if (isDocUpdatable == 1) {
			// Occorre avvertire l'utente del possibile overwriting del docum
			AlertDialog.Builder alertDialogBuilder = new
                    AlertDialog.Builder(getActivity());
			// Asks the user first, since the row's document can be opened for updating.
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setTitle(R.string.warn_title);
			alertDialogBuilder.setMessage(R.string.open_docum_warn_label);
			alertDialogBuilder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							new StringBuilder(String.valueOf(TAG)).append(" : openDocum onClick() positive");
							final ProgressDialog progressDialog = new ProgressDialog(getActivity());
							progressDialog.setMessage(getResources().getString(R.string.wait_label));
							progressDialog.show();

							// openDocument finishes before the dialog is dismissed and before the
							// order screen opens, so the next screen sees its result.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// Runs on the UI thread; when openDocument returns false, the
									// progress dialog is closed and the order screen does not
									// open.
									boolean opened = dbHelper.openDocument(clienteId, destinazioneId);
							        if(progressDialog.isShowing()){
							            progressDialog.dismiss();
							        }
									if (opened) openItemOrder();
								}
							});

						}
					});
			alertDialogBuilder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							new StringBuilder(String.valueOf(TAG)).append(" : openDocum onClick() negative");
							// Opens the order screen without calling openDocument.
							openItemOrder();
						}
					});
			alertDialogBuilder.show();
		}else {
			openItemOrder();
		}

	}

	/**
	 * Forwards the three argument values under the same keys, plus the full itemInfos list and the
	 * tapped article's index in it.
	 */
	private void openItemOrder() {
		Intent intent = new Intent(getActivity(), ItemOrderActivity.class);
		intent.putExtra("cliente_id", clienteId);
		intent.putExtra("destinazione_id", destinazioneId);
		intent.putExtra("subdescr", subDescr);
		intent.putParcelableArrayListExtra("info_items",itemInfos);
		intent.putExtra("current_item", currentItemPosition);
		startActivity(intent);
	}

	/**
	 * Starts empty, so the first load uses the pattern "%%" and builds itemInfos.
	 */
	private String searchQuery = "";

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes an existing search item before menu_search is inflated, so the menu never
        // carries the item twice.
        if (menu != null && menu.findItem(R.id.action_search) != null) {
		    menu.removeItem(R.id.action_search);
		    new StringBuilder(String.valueOf(TAG)).append(" search widget removed");
        }
		// then inflate the menu
		inflater.inflate(R.menu.menu_search, menu);
		SearchView searchView = (SearchView) menu
				.findItem(R.id.action_search).getActionView();
		// The action-bar SearchView and the one in the layout share this listener, so both update
		// searchQuery and reload.
		searchView.setOnQueryTextListener(this);
		super.onCreateOptionsMenu(menu, inflater);
		new StringBuilder(String.valueOf(TAG)).append(" onCreateOptionsMenu() method");
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Called when the action bar search text has changed. Update
		// the search filter, and restart the loader to do a new query
		// with this filter.
		new StringBuilder(String.valueOf(TAG)).append(" : SearchView onQueryTextChange method()");
		// Null or empty text becomes an empty string, which makes the next load unfiltered and
		// rebuilds itemInfos.
		searchQuery = !TextUtils.isEmpty(query) ? query : "";
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	/**
	 * Returning true marks the submit as handled, so the SearchView does not run its default
	 * submit action, and filtering happens only through text changes.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Don't care about this.
		return true;
	}

}
