/*
 * Shows a customer destination's notes in a list filtered by a causale picked from the action
 * bar's drop-down navigation. onCreate reads the client and destination ids from the intent
 * extras, runs query 49 for the causale options and fills the drop-down labels and the parallel
 * causali list, both starting with a "Tutte"/"all" entry at position 0. Picking an entry stores
 * its position in selectedIndex and restarts loader 0. onCreateLoader turns that index into the
 * third query parameter, and onLoadFinished swaps the resulting cursor into the NoteListAdapter.
 * onResume and onDataChanged restart the same loader so the list is read again.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.NoteListAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;

import java.util.ArrayList;
import java.util.List;

public class NoteListActivity extends FragmentActivity implements ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks, NoteListAdapter.NoteChangeListener {
	
	private static final String TAG = NoteListActivity.class.getSimpleName();
	private DatabaseHelper db;
	private Cursor cursor;
	private ListView listView;
	private TextView newNoteLabel;
	private String clienteId;
	private String destinazioneId;
	/**
	 * Kept index-aligned with the drop-down labels so a navigation position can index it directly;
	 * stays null when the activity starts without extras, which onResume checks.
	 */
	private List<CausaleItem> causali;
	/**
	 * Position of the chosen drop-down entry, read by onCreateLoader; 0 selects the "all" entry.
	 */
	private int selectedIndex;
	/*
	 * Adapter della lista delle note filtrate per causale
	 */
	private NoteListAdapter adapter;
	
	/**
	 * 
	 * Causale di visualizzazione: etichetta e valore
	 *
	 */
	private final class CausaleItem {
		
		private String label;
		String value;
		
		public CausaleItem(String label, String value) {
			this.label = label;
			this.value = value;
		}
	}
	
	/**
	 * Caricamento delle note da DB
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		final Cursor localCursor = (Cursor) data;
		// The adapter exists only when causale rows were found; a null cursor is ignored rather
		// than swapped in.
		if (this.adapter != null && localCursor != null) {
			this.adapter.swapCursor(localCursor);
		}
	}

	/**
	 * Inizializzazione
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DatabaseHelper.getInstance(this, "paddy_order.db");
		// Without extras nothing is built: no layout, no list and no loader, and causali stays
		// null.
		if (getIntent().getExtras() != null) {
			clienteId = getIntent().getExtras().getString("cliente_id");
			destinazioneId = getIntent().getExtras().getString("destinazione_id");
			setContentView(R.layout.activity_note_list);
		
			newNoteLabel = (TextView) findViewById(R.id.new_note_insert_label);
			listView = (ListView) findViewById(android.R.id.list);
			final TextView emptyView = (TextView) findViewById(android.R.id.empty);
						
			/*
			 * Abilitazione della home per tornare all'activity padre
			 */
			getActionBar().setDisplayHomeAsUpEnabled(true);
			
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.color.puddy_red_notes))));
			
			newNoteLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public final void onClick(View v) {
					// The new-note screen gets the same client and destination ids this list was
					// opened with.
					Intent intent = new Intent(NoteListActivity.this, NewNoteActivity.class);
					intent.putExtra("cliente_id", clienteId);
					intent.putExtra("destinazione_id", destinazioneId);
					startActivity(intent);
				}
			});
			
			
			causali = new ArrayList<CausaleItem>();
			final ArrayList<String> causaleLabels = new ArrayList<String>();
			
			// onCreate runs on the main thread, so runOnUiThread executes this block at once
			// instead of posting it, and causali is filled before onResume checks it.
			runOnUiThread(new Runnable() {
				
				@Override
				public final void run() {
					cursor = db.runQuery(49, null);
					
					// With no causale rows the drop-down, the list adapter and the empty view are
					// never set up, so the loader is never started.
					if (cursor != null && cursor.getCount() > 0) {
						causaleLabels.add("Tutte");
						causali.add(new CausaleItem("Tutte", "all"));
						
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							// The drop-down shows the value column, while each CausaleItem keeps
							// the text column as its label and the value column as its filter
							// value.
							causaleLabels.add(cursor.getString(cursor.getColumnIndex("notecausale_value")));
							causali.add(new CausaleItem(cursor.getString(cursor.getColumnIndex("notecausale_text")), cursor.getString(cursor.getColumnIndex("notecausale_value"))));
							cursor.moveToNext();
						}
						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActionBar().getThemedContext(), android.R.layout.simple_list_item_1, android.R.id.text1, causaleLabels);
						getActionBar().setListNavigationCallbacks(adapter, NoteListActivity.this);
					
						// The list adapter is created before the first navigation item is
						// selected, so any load that selection triggers finds an adapter to swap
						// into.
						NoteListActivity.this.adapter = new NoteListAdapter(NoteListActivity.this);
						listView.setEmptyView(emptyView);
						listView.setAdapter(NoteListActivity.this.adapter);
						selectedIndex = 0;
						getActionBar().setSelectedNavigationItem(selectedIndex);
					}
					// The rows were already copied into strings, so the cursor can be closed here
					// whether or not it was empty.
					if (cursor != null) {
						cursor.close();
					}
				}
			});	
		}
	}
	
	/**
	 * Ricarica delle note alla ripresa dell'activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (causali != null && !causali.isEmpty()) {
			// Reloads the notes on every return to the screen, for example after NewNoteActivity
			// saved a note.
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}
	
	@Override
	protected void onStop() {
		SQLiteDatabase.releaseMemory();
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle extras) {
		// Parameters are bound in the order client, destination, causale value; with selectedIndex
		// 0 the third is "all". causali is non-empty whenever this runs, because onResume checks
		// it and the drop-down and adapter exist only when rows were found.
		final String[] parameters = new String[] {clienteId, destinazioneId, causali.get(selectedIndex).value};
		// The query text is kept encrypted and decrypted each time a loader is created.
		final String query = Decryptor.decryptString(this, "RTSkcUU+sf0uhpAXTfU9UHci5gulSfiGc6e0ctDsGhkM3tcCmtaCytoeSiWCDTUM13xcE2yZnI1Gdppx7A20ZJnk0eu6uQcqYYsMiRCu63OOL7rmiMX3Qr9mEhOP6lgu8TW2ZECgEdKe4QciduA3EURdJkpJrYJtwnLmekY/WK0vEYyknf5RjxHRKjIAHlS4eh9/D9csw4RXCfUIOaLTjBHXaMGdMI5AIbHSRCeHqlrHN0RZUs1RXOiPlEi6mNehnnq3j/C9XQWtbjwUXYzlXd7dyK7aaTuown6a0Y4T9HY=");
		return new QueryCursorLoader(this, db, query, parameters);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (this.adapter != null) {
			// Drops the list's reference to the cursor the loader is about to release.
			this.adapter.swapCursor(null);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The position maps straight to causali because the two lists were filled in the same
		// order.
		this.selectedIndex = itemPosition;
		getSupportLoaderManager().restartLoader(0, null, this);
		return false;
	}

	@Override
	public final void onDataChanged() {
		// Shows the deletion message, then reloads loader 0 with the current causale so the list
		// reflects the change.
		Toast.makeText(this, getResources().getString(R.string.new_note_delete_label), Toast.LENGTH_SHORT).show();
		adapter.notifyDataSetChanged();
		getSupportLoaderManager().restartLoader(0, null, this);
	}
	
}
