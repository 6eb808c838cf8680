package biz.pridevel.paddysystem.order.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.DocumentSummaryAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;

/**
 * Lista di riepilogo per cliente, destinazione e tipo di modifica
 * 
 */
public class OrderSummaryListFragment extends ListFragment 
									implements LoaderManager.LoaderCallbacks<Cursor> {
	
	// db controller
	private DatabaseHelper dbHelper;
	
	// bundles
	private Bundle args;
	
	private final static String TAG = OrderSummaryListFragment.class.getSimpleName();
	
	
	// id cliente, destinazione e tipo di modifica del documento
	private String clienteId;
	private String destinazioneId;
	
	private String modType;
	
	// adapters
	private DocumentSummaryAdapter summaryAdapter;
	

	
	/*
	 * empty constructor
	 */
	public OrderSummaryListFragment() {
		
	}
	
	
	/*
	 * 	Add bundles
	 */
	 public static final OrderSummaryListFragment newInstance( Bundle bundle ) {
		 
		 String summaryDebug = TAG + " : newInstance() method";
		 
		 // The bundle should carry "cliente_id", "destinazione_id" and "modType". The whole bundle
		 // is also handed to DocumentSummaryAdapter.
		 final OrderSummaryListFragment fragment = new OrderSummaryListFragment();
	        fragment.setArguments( bundle );
	        return fragment;
	 }
    
    
    /**
     * 	Set adapter
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// The list view exists by now, which the divider and empty-text calls below depend on.
		// They run even when there are no arguments.
		super.onActivityCreated(savedInstanceState);
		    	
    	String summaryDebug = TAG + " onActivityCreated() method";
    	
    	// get DatabaseHelper instance
    	dbHelper = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");

    	args = this.getArguments();	    	
    	
    	if ( args != null ) {
    		
        	// id del cliente, della destinazione e tipo di modifica del documento usati come selezione
        	clienteId = args.getString( "cliente_id" );
        	destinazioneId = args.getString( "destinazione_id" );
        	
        	modType = args.getString( "modType" );
    		
    		// Costruisce il nuovo adapter
    		summaryAdapter = new DocumentSummaryAdapter( getActivity(), args );
    		
    		// Set before initLoader, so onLoadFinished finds summaryAdapter non-null.
    		setListAdapter( summaryAdapter );
    	        		
    		// Definisce il LoaderManager per il caricamento
    		// del Cursor
    		getLoaderManager().initLoader( 0, null, this );
    		
    	}
    	
    	// set the divider color
    	float densityMultiplier = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
    	// The 0xFFFFFF mask drops the alpha byte and "#%06X" prints six hex digits. For example
    	// 0x80102030 becomes "#102030", which parses as fully opaque. Any transparency in the
    	// color resource is therefore lost.
    	getListView().setDivider( new ColorDrawable( Color.parseColor( String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.puddy_black )  ) ) ) );
    	// Converts 5 dp to pixels, with +0.5 rounding to the nearest pixel. At density 2.0:
    	// 5*2+0.5 = 10.5, which gives 10 px. At density 1.5: 8.0, which gives 8 px.
    	getListView().setDividerHeight( (int)(5.0f * densityMultiplier + 0.5f) );
    	
    	// Agiusngo il testo di lista vuota
    	// and no records message
    	setEmptyText( getResources().getString( R.string.empty_summary_list_label ) );
	    	

	}
		  
	
    /*
     * 	Quando il fragment non é pi visibile
     */
    @Override
	public void onPause() {
		
		super.onPause();
		
		String summaryDebug = TAG + " onPause() method";
	   	
		
	}
	
	
	/*
	 * 	Load data from db on resume task
	 */
	@Override
	public void onResume() {
		
		// restartLoader replaces loader 0 on every resume, so the summary is reloaded each time
		// the fragment becomes visible.
		super.onResume();
		
		String summaryDebug = TAG + " onResume() method";
    	
    	// restart loader
		getLoaderManager().restartLoader( 0, null, this );
		
	}
	
	
	/*
	 * 	Crea il cursor loader
	 */
	@Override
	public Loader<Cursor> onCreateLoader( int id, Bundle args ) {
		
		String summaryDebug = TAG + " : onCreateLoader() method";
		
		// Shows the progress indicator while loading. onLoadFinished always turns the list back
		// on, even for a null cursor, so the indicator does not stay up.
		setListShown( false );
		
		String queryRequestSummary = "";
		
		// Passed in this order: client, destination, then modification type. Any key missing from
		// the arguments leaves null in its slot.
		String[] selection = new String[] { clienteId, destinazioneId, modType };
		
		// The query text is stored encrypted and decrypted on every loader creation, which
		// includes each resume.
		queryRequestSummary = Decryptor.decryptString( getActivity(), "lHn/JgDMxDoIAuA9T47Fgmgk9eLxa3VxyJlgmNKdCjIuoFAfVnJAvGZMXgvjzq4NlPrfROunMGMcLN61swfYoUa41sCtKLP2ei4Yxxt5aa4myW1ySqxAZ1QqekzTersz+3cKfL48PFPIC3RKO0YgnNizBwPZAWjGRI6b5vl4ewsKwIQW5/0Hhnqx9V5wmYoGi9+UOW5ws7WuwI262z5oVk80aF8X5fH2JVf1bOVIknEItomP5jYGVnwj9jgKD1P8rAWzKqtb2PoG1ZwijSh+wsyUrtPEVN58oC2lf70CL6ENGnUGurdqH2x9ndQMqSApN4YmEtHhlRRBHIJjGvpTYfLOqvtkmwNmj+soYm3YBSyybZ+ElQi8gGDMwyElfOxHBGHtGTO8Vj5zqSEls9PUmy9If/6QNqUOHMsosiOTifxWwjmSw7aXNFW9Ca2yEEjuYQHfNKPRX/BBtQV9uxzbLA53LktvTAvYEjTBWmTGdx270hjgjNyCWHMatJ2cXp07QyazjMAzOD0x6/rl9Mq36oG7dT2zwAowoAwDKdZ9+nUM32PSHDPDeCu47/2oxj+PzsMp5wNY1kkVgtEH9lq9mwE2j9GVqXmOWGlQboGdh+ystAyIJwztZI0P3w7vJwFTWWU0zaTVup/7QabQerYkT1Xut4H63cEpnv8pUTMFJltdXTjeKiEQeTCBq3hcZiOqwKMTmnFrdVZJZgLEeao6SExnPbja03cxjR8/Q9070cHcFepDlgmlGfN3KWjNNSE4p+6ysbKyuObXpnLhL2gdIYhy+tkIKXHQWnHuwxQUi36B4RSFKNjn6PxpqB0FWRBkSvc6MBNHJxUDYNJQ9FMCPnb4pt1vrLNL+95qS77aVn+o3DmItQednjApE8O/ZBZ68H8g7H5q7flTsm1H26srVMcFdfpF6cFCY+qBPNB/n60zylyOTYg4rWZYs9kIDrlzA5ovedBbswhQY7mkMH8VE8WtdCqM/ZTQi+LXd0zPBznWov4q7lWjnwL/cR1Rhm8U/nbcnZhpjb+aNdjNo9lmjtA4Z96g1aMvhPVbZGS4VA1jj8q2bBfz+kPDEJ+kbSr0mpxNpJfbzNaM4pEQCmVchCiww1gJnZnY3U+tDi5LLn7RM64T5NY6W141lljW8nlMGG/CJiabgjHO+6pgSY4Y/01d7ZQzyfsvnHvmXlVwvj73nnKzKDuohrU9PzTl9Wt3cUcZpQNFYoNJYDVt5ZyfLiofdHJmnCuH4p3HR6yt45xq5GgnBmu2RR9TU1yMQmQg7e4X01L8wGvcD64+1aTnzS5Xum2bK+X8fODYzSmVfuatINVcYJbHxmzyuLJdY7v5zJl1ox8lmbnKuP4D1AvnrrtXT/wMbEmha82l9FB1k6YesG1NaDcy/KjOtFNCF1LGRiTrSWopYcJlaQnMN8a0TbDiEIXn0WYKlhCKoYdn/Xt6/AypOqptcwfS0m048xQNVPRmt/PCKtprimTmPzxO2Wl6mfTJ5ZqcF0Ika/umfvbVhq2QO75DRcG1bloQGZrUvVySgSM5JX4z2I7q7tKrvOf5QmURqvwUr3DZP0FnB70IbQl74eyNVNfr/Osy4v4F7uo4SCOAlNrVFwb3COcnGvzSw1Ts02hp/pqgYqSg/PQv0vZebQ9M+ICZ+JNKF3pQMWaos/iyr4F0d+01dlsK4dh/2DDuu8jYcD4SFzCBX/bflXWMSI6Py63sfudTRibLzAKFtcsl2COgkDNA0WFP7oMwXGXIotHBqgaxddd8FwtDX7Ms5iIfwyXdc8aLnP0x2mqBNvLsIxVBKXDj2GbAGDd5pofJyL1RcO2lGhOBZr/3IQzHUkMh5wt2b8XlUbadq0IQvmfnSJuUmugKOc1hD/YZvkRMz636K7NM7Hz/wvj0AA+rZ2IQznuRPYpwfrFSaWCjBYfYb0BDpAYMe8RjZYI4jb9A7NPh/+V/vyAaRqtRjVdqKv8fiPzdPjy3R+/Mgc7yfEi1WHn205a+qvKozQTTcIhEsauEVYo+T9yqnGslJGXo0NeSWJNMdZOoh+U/6egWvFOy0ZB/3k9JvR+/hYiNV9C/F7bppYMhmhOlk4UnfjztH4dbjHtHT49PGR9LoOfyCefqPVQyDh/txXNPG96o6q5MSJtjD7YGxuFijaKpyiRjBPKbNYJhidN41YTZFtF0OXDh4gtxP7L0OKwzPQJeUJoU6Gt4RczWdWCzbpwH0iEHKK33XwMBHa6f5YzaE3AZ4bkXFuCHNmRXJmGCYiC1njpMWb8hCgkxVavJGnrrUL7AeT0bAYQaCc5lFGOiSEKtg3dMnD2z09f+oTdU37FLcmf0nIQTRn+/8M4yVnnTC98TDSWsmGhjPn8B8VcYLpV0dBSD4wvvWWMn2U4/n17Xgn1g7rYovlSsWFA/KgVajrnfYkA9lz8Ofx7J4yuYsUUfrHnZxm3/sy33ZEYB9s8rerX2HnP+CrzHmdcuIUfn/fvUC9ghYPuwfgCUdYScn5Npum/9xes20hBKg+48Fe7YQuK36TJl5Mu5Uh/am4j6SOrXwQYBdUzXNQs/hY/j0+/q1mFQQFOmUgKGDg/v9O6PKogWQmMK38wtT9TpGbJIJh6fPfEeiEBpr3nbS6pa" );
	
		// crea il Cursor Loader
		return new QueryCursorLoader( 	getActivity(), 
										dbHelper, 
										queryRequestSummary , 
										selection );
	}
	
	
	/*
	 * 	Quando il cursore ha terminato di caricare, inserisce i dati
	 * 	ottenuti dal CursorLoader all'interno dell'adapter
	 */
	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor cursor ) {
		
		// The old cursor is not closed here, because the loader owns and closes the cursors it
		// delivers.
		String summaryDebug = TAG + " : onLoadFinished() method";
		
		// controlla il valore della variabile summaryAdapter in
		// onActivityCreated ho fatto l'inizializzazione
		if( summaryAdapter != null && cursor != null ) {
			
			//Lo uso per aggiornare l'adapter con i risultati della ricerca
			// inserito nel nuovo Cursor e data fields e notifica tutti gli eventuali observers
			summaryAdapter.swapCursor( cursor );
			
		}

		// impostazione risultati in lista
		setListShown( true );
		
	}
	
	
	/*
	 * 	Quando il cursore viene resettato
	 */
	@Override
	public void onLoaderReset( Loader<Cursor> loader ) {

		// Clearing the adapter's cursor before the loader closes it keeps the list from reading a
		// closed cursor.
		String summaryDebug = TAG + " : onLoaderReset() method";
		
		// controlla il valore della variabile summaryAdapter in
		// onActivityCreated ho fatto l'inizializzazione
		if( summaryAdapter != null ) {
			
			//Lo uso per aggiornare il cursor
			// ottenuto dal Loader.
			summaryAdapter.swapCursor( null );	
			
		}
		
	}
}
