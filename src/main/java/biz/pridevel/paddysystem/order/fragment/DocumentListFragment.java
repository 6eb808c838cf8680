/*
 * Lists document movements read from the local order database, lets the user switch between two
 * variants of the same query from an action bar dropdown, and opens PrintDocumentActivity for a
 * tapped row. onActivityCreated builds the database helper, the adapter and the dropdown, then
 * starts loader 0. onCreateLoader turns a decrypted SQL template into a QueryCursorLoader, and the
 * finished cursor is swapped into the adapter. Dropdown changes and onResume restart the loader
 * selected by the shared loaderId. A click looks up the row's stored document by transaction id
 * and passes its fields to the print screen as extras.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.PrintDocumentActivity;
import biz.pridevel.paddysystem.order.adapter.MovementDetailAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DocumentListFragment extends ListFragment implements ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	
	private static final String TAG = DocumentListFragment.class.getSimpleName();
	
	/**
	 * Assigned in onActivityCreated, so loaders and clicks depend on that method having run first.
	 */
	private DatabaseHelper database;
	/**
	 * Stays null until onActivityCreated, which is why the loader callbacks check it before
	 * swapping cursors.
	 */
	private MovementDetailAdapter adapter = null;
	/**
	 * Holds the selected dropdown position; 0 picks the current-movements query, and any other
	 * value picks the full-history query.
	 */
	private int loaderId;
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Loader<Cursor> result = null;
		
		// Both query variants bind the same five "all" values as selection arguments.
		String[] whereArgs = { "all","all","all","all","all" };
		// The SQL template is decrypted again each time a loader is created, and it carries a
		// literal {days} token that the branches below fill in.
		String encodedSql = Decryptor.decryptString(getActivity(), "iQhe2L2yzbpyaD7s7sB/QAQY7/mUTKvU/p78dgLLHpn/ReGpJTGQGTjf26sax6y3Upg3jmDNaDyKy+4Y1kW08REbLp19y+hE6BlQPdgJGA9HOeiX6Qqw4P69vr1n9B6uPHteDHhofos73sG5lmM7LuUeo7V6qwBMABYo3TBOPDNnnq3iTwNGQH0pWG2yYFWia2XFuTLSZpB3RwToRcnvQ0KO8AFHeHrjV2vOaqryIMJYHZOq3p8YoB5feW2Wv8EuGDiFZnbSNWafc6fHSUY5lXqVzYEA+s9TZLfZVHASRT/3yv21utxzHmBTzjqOCLqCJL1G54F6MkyL4FXizaMBG2jSROiDY0ST8kEbZIeRi5s7gQhFw3mIsfj7PYjI9FFwO8R2lzc1GxqS+1+6lS3apEnoP8AYTsrZgWH+XUQdYkYL/wtLfwcjPa/IDj8IBFgLcp0Z2ow+SqTYejceMVxj9CEk3C6RbW2sglmOfgFaTakVVKWsD1TmKED+KRTaRmilaKhRvYWTEHr9maHEkE7qbVjwGYYjvmQHNQ322w2snoXqCiEAIxsKDKlKmmKJ4omt06s+uWC5ESnHLOr3gv1xLRujLZFQkgVIJ1+Umb1umTElkoiVVmFSvNlGHSp4FwdMerDT+iAZoopef91+Q2Bn4yvy2hLbY2Gno2i1j1edXAPqTv6bBa1QuJo1/Pb+uV0PyBnh2kajeB8UtVc/DfWzvo09a8jh8RczhWg8DLmtnBCfUIsBizB4cq3R+cHe2LeSKDPosQhyUbqa1KZAriZzalNneIqj5Za4N/KZflwsIDdr02oYI3nYzbZKKp56srG4rh+n+X5mv6F9DyFPN9p8zrRmDvsOKIuIU3C/ucv6VsiMgUwJVJauYla3N5u/cb5Q81t/X0JQOS282zfBE5VAJWTWPv2gh0YVXYv+faCJPxIn09ZYOfFWRDz2hFUxwpq4e0SMorlXjeqEQrtEtNk2hA8HNanRjyl9IU01Gk1h1jKwMJJgoD1xNC56iBJRXHMi31iW6ZhBuEVND9w9ro3vGZeLY1OQayaP5DIJf9i9g5dL1+J454ZwwvCUMAGI7+80uyqkaEpu+CLbIVV5CBCrPCCi1QRPrr6xJAv1FV4e+5DyvAEivnMLBoXpWRdlIJ73EkxjDMfs9c0gFEd5kkxreud8FdcF2jjh620nRoVhEVHARIVhachux6TXB+zeSyLFUDpWa+TDloAKy9eRSghbNTuXNOCpv82lGWx977pES1LF/QK67+B777hnRHr/eihvrDiBt5EYUY2zyK08camLAYf8hWtfcoFuylRRqf6do6iTHKFUeRdSChs+ULCHrY2RfdfiwlvIyKQLuN3Yz0bYYDAmt7NmGftCGK11LlMoDvEJNZLUGPOAuRQTxMzaOTqRi51yIWfe5uBQgCWYpiGOqOBKM1urPHfviwrnMRFYZCcPnHzlUiMq1Ygs01Fdjutwp8CJmqNKqjFGjO+vBuP/wQwhaARROUul9m0EPpZvopqVoAFHDaUUrEV7fOXqyfM5Cu63MXlOiFLUFRFFG8Tkgs2hWvTAX4Ic4S+BmBmK9qMGv0XYZUNMVxJPDzqfkapTM4FmQInaoXJq3TtA7A++K9sWVV8dQigZRZRm0IyqXT2IdoTkDTEEqdkAMILtIQcMUUHsDFMr6Rvz12OD8z5MnY5yJJq0jEofNMqRVFqVcFUz8U+0HZQ8pvkpeop1qkg3/u35vFycD/Nozlf4QGFANu0JHqKTCRkxb79RE4UiuaEkzIiyzzE64SweYb98+7/KRUdaUKFInBnbVnYdNRxuOxmqREA8mDwn29+/Tu7VQwpdpSIMwAWBHYguU2XB4Vh7VN6GqEbCuDrDAgZA6CeeaA77xhw1vPCs/ggLpIunT6tuBudD8jQ6JF10chpJWrNqzhsZbPm6HwDJmvvbHY0C1fLiApsPyL7oWQHwls2UAhwjx3wgdEThwG9vBzMzdzDSBO+6BjDOyKm9waoSfHdDQQebgr74X9jjLcuItDpkOAhDQqWqn5Rv3DDaDysbYuDvwJ26AdtKZ5Sx29reNiERf2l6vT5S1yejYSHfd1WYb7+xk2slw8X8mSJl7PfYV02n0fYEOE030/p2kZgjzutmhwSQkeAcyPZaIEA3xsuAEA1p29aZ2StYHClt2+uC6Jd8xomTdf8l6wGp63ijVbsJEZ0s1QMwCAftvBPerz3ZFPrnHu4CDSE5xQZFgs3M8s2Ljs8hVK33zKd/U7ZUVfpT7yMobEki54sGaKESGMvsocuE1mWy/hs+53GFK+HxIUhtzvsRp+0Lz18wJ11S5oeCCEg9vmWjo6tvdGSVhbZrnHOL9sULfyX+poxM5/mXzQ9L0J8SPTsx69fQlWYUhZ8kZC6jA7Zan5/WaqFGmZnj80N7M3jLT7biglbG2sWIjm/IGOwM/UGywTz1HRR79dJvUqWipn7mj5yHesWCb9ueKkCOcj415Z3LiNZ2y7/PFs8JyHvcX9YovR7pBNjYpv8FJNoUi3t5jxFF+7aslu4osEvwr5VgwshNhbEUD9FIqZhkoKeE/ZIyAocF4g3ADa98/CIU/vmOolsfCmB/ZXY1vvx67mHKTc4qX5/L43/Nbyo13RONczeb3evLINT3p8CxbiSbUveuYeBqPxiPTHo02FkP/amcNjg/qetstx45dUdaUqd3JRBOb233DW48iUmoiEzdF7W3vWajY807nBmRsYeL/6HkydBcGhWMsZwK0C8EZ2/aHOFwiN+NMLmTgEEk+WRLbp57FHHN+Ogbp760ZBj9kHnvSbJ5+nbyMZ7sRBhZRjBuQcIkLbf0je6HPHa7q3ExuPrkYwgt4AZPT2Il21W6c1HD4RFM8o/lIxHWxRipKfjFwA/0qJSlC4J8Smq85SZTbfKIE+OKxWRO1v/nMzx2Lvlxx5TbMC9i26JJ0ulCYZznEETGjhW7JDmalcG4TvDtHX1JMjSEw/dStWQjdBAYLaWHeEJfEqJ2Nb8xWFH7nXL1/eLlFCpcWxnbfcNz/Yvlojw+8NZ9Tpo9pYVq3YXBTeH3wW5rk0ASFOFbUmUc3LZoaJa8ERAAYj85FeZEdbgjl2uDTuu1MS/eJgQPmwbP3Y2IhfY8RV7avo3vdKmIQXQqEKSdWNOJYotcFfsCfxn3HoqfyCpxfdYMVl/yeI0=");
		String realSql = "";
		
		// Id 0 comes from the initial load and from the first dropdown entry; position 1 takes the
		// else branch.
		if(id == 0)
		{
			// IN CORSO		
			
			realSql = encodedSql;		
			// replace swaps every occurrence of the literal {days} token, so each one becomes 1 in
			// this variant.
			realSql = realSql.replace("{days}", "1");		
			
			result = new QueryCursorLoader(getActivity(), database, realSql, whereArgs);
		}
		else
		{
			// TUTTI
			
			realSql = encodedSql;
			// Same template as the branch above, but each {days} token becomes 100.
			realSql = realSql.replace("{days}", "100");		
			
			result = new QueryCursorLoader(getActivity(), database, realSql, whereArgs);
		}			
		
		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		if(adapter != null)
		{
			// When the cursor is null, the adapter keeps showing its previous rows.
			if(data != null)
			{
				adapter.swapCursor(data);
			}
		}
		
		// Called even when data is null, so the progress indicator set up in onActivityCreated
		// always gives way to the list or its empty text.
		this.setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		if(adapter != null)
		{	
			// Drops the adapter's reference so it stops reading a cursor the loader is about to
			// release.
			adapter.swapCursor(null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		String emptyView = this.getResources().getString(R.string.empty_documents_label);
		this.setEmptyText(emptyView);
		
		// getInstance takes the database file name, and the loaders and the click lookup share
		// this one helper.
		this.database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");	
		
		adapter = new MovementDetailAdapter(getActivity());		
	    
    	// The order of these labels fixes the loader ids: position 0 is current movements,
    	// position 1 is all movements.
    	final List<String> list = new ArrayList<String>();			
		String elencoDocumentoLabel = getResources().getString(R.string.current_movements_label);
		list.add(elencoDocumentoLabel);
		String storicoMovimentiLabel = getResources().getString(R.string.all_movements_label);
		list.add(storicoMovimentiLabel);
		
		ArrayAdapter<String> navAdapter = new ArrayAdapter<String>(getActivity().getActionBar().getThemedContext(),android.R.layout.simple_list_item_1,android.R.id.text1,list);
		// Registers this fragment as the navigation listener, so choosing an entry calls
		// onNavigationItemSelected.
		getActivity().getActionBar().setListNavigationCallbacks(navAdapter, this);		
		
		this.setListAdapter(adapter);
		
		this.getListView().setOnItemClickListener(this);	
		
		// Hides the list behind a progress indicator until onLoadFinished first runs.
		setListShown(false);
		
		loaderId = 0;
		// initLoader reuses an existing loader with this id instead of creating a new one.
		getLoaderManager().initLoader(loaderId, null, this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		adapter.notifyDataSetChanged();		
		// Restarting reloads whichever variant is selected, so rows are queried again when the
		// fragment comes back into view.
		getLoaderManager().restartLoader(loaderId, null, this);		
	}	

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		// The dropdown position is used directly as the loader id that onCreateLoader branches on.
		loaderId = itemPosition;
		getLoaderManager().restartLoader(loaderId, null, DocumentListFragment.this);
		// Returning false reports that the navigation event was not consumed.
		return false;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, View v, final int position, long id)
	{
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
    	progressDialog.setMessage(getResources().getString(R.string.wait_label));
    	progressDialog.show();
    	
		// Click callbacks arrive on the UI thread, so runOnUiThread runs this Runnable at once,
		// before onItemClick returns.
		getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The cast relies on the adapter returning its Cursor for the clicked row.
					Cursor movimento = (Cursor) parent.getAdapter().getItem(position);
					String transactionId = movimento.getString(movimento.getColumnIndex("transactionid"));
					String[] parameters = new String[1];
					
					parameters[0] = transactionId;
					// Runs stored query number 35, with the row's transaction id as its only
					// parameter.
					Cursor queryResult = database.runQuery(35,parameters);
					
					//Chiudo la progress
					if(progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					
					try
					{
					// A null or empty result shows a warning alert instead of opening the print
					// screen.
					if(queryResult != null && queryResult.getCount() > 0)
					{
						String jsonDoc = queryResult.getString(queryResult.getColumnIndex("content"));
						
						Intent intent = new Intent(getActivity(),PrintDocumentActivity.class);					
						
						intent.putExtra("jsonDoc", jsonDoc);
						intent.putExtra("sign", queryResult.getString(queryResult.getColumnIndex("sign")));
						// The print screen also receives the signature column and a fixed "0"
						// value for movements_activity.
						intent.putExtra("movements_activity", "0");
						
						//Cliente e destinazione
						intent.putExtra("cliente_id", queryResult.getString(queryResult.getColumnIndex("cliente_id")));
						intent.putExtra("destinazione_id", queryResult.getString(queryResult.getColumnIndex("destinazione_id")));
						
						//Chiudo il cursore
						queryResult.close();				
						
						startActivity(intent);
					}
					else
					{
						//Non riesco a visualizzare il pdf
						String title = null;
						String message = getResources().getString(R.string.no_document_history_warn_label);				
						DialogUtils.showAlert(getActivity(), title, message);			
					}
					}
					finally
					{
						// The finally block closes the cursor on both branches, including when
						// reading a column throws.
						if(queryResult != null)
						{
							queryResult.close();
						}
					}
				}
			});
	}
}
