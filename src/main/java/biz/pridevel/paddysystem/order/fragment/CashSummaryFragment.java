package biz.pridevel.paddysystem.order.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.CashListAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.task.Decryptor;

/**
 * Questo fragment mostra la lista di riepilogo incassi
 * per cliente e destinazione
 * 
 */
public class CashSummaryFragment 	extends Fragment
									implements LoaderManager.LoaderCallbacks<Cursor> {
	
	// db controller
	private DatabaseHelper dbHelper;
	
	// bundles
	private Bundle args;    

	//Le stringhe che raccolgono i bundles relativi all' id del cliente e della destinazione
	private String clienteId;
	private String destinazioneId;
	
	// adapters
	private CashListAdapter summaryAdapter;
	
	// layout
	private ListView summaryListView;
	
	
	private final static String TAG = CashSummaryFragment.class.getSimpleName();

	
	/*
	 * empty constructor
	 */
	public CashSummaryFragment( ) {

	}
	

	/*
	 * 	Add bundles
	 */
	 public static final CashSummaryFragment newInstance( Bundle bundle ) {
		 
		 String summaryDebug = TAG + " : newInstance() method";
		 
		 // The bundle should carry "cliente_id" and "destinazione_id". Without arguments,
		 // onActivityCreated creates no adapter and no loader.
		 final CashSummaryFragment fragment = new CashSummaryFragment();
	     fragment.setArguments( bundle );
	     
	     return fragment;
	 }
	
	
	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState ) {
		
		String summaryDebug = TAG + " : onCreateView() method";
		
		// Imposta il layout della vista del Fragment.
        View layoutSummaryView = inflater.inflate( R.layout.fragment_cash_summary,
        											container,
                									false);
        
        // Looked up here because onActivityCreated, which runs after this, sets the adapter on it.
        summaryListView = (ListView) layoutSummaryView.findViewById( R.id.summary_cash_listview );
        
        return layoutSummaryView;
        
	}

	
	/*
	 * 	Set adapter
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		
		super.onActivityCreated(savedInstanceState);
		
		String summaryDebug = TAG + " onActivityCreated() method";
    	
		// get DatabaseHelper instance
    	dbHelper = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
    	
    	args = this.getArguments();
    	
    	if ( args != null ) {
    		
        	// id del cliente e della destinazione usati come selezione
        	clienteId = args.getString( "cliente_id" );
        	destinazioneId = args.getString( "destinazione_id" );
        	
    		// Costruisce il nuovo adapter
    		summaryAdapter = new CashListAdapter( getActivity() );
    		
    		// The adapter is set before initLoader, so onLoadFinished finds summaryAdapter
    		// non-null.
    		summaryListView.setAdapter( summaryAdapter );
    	        		
    		// Definisce il LoaderManager per il caricamento
    		// del Cursor
    		getLoaderManager().initLoader( 0, null, this );
    		
    	}
		
	}
	
	
	/*
	 * 	Load data from db on resume task
	 */	
	@Override
	public void onResume() {
		
		// Runs on every resume, including the first one right after initLoader. restartLoader
		// drops loader 0 and builds a new one, so the totals are re-read each time the fragment
		// returns to the screen.
		super.onResume();
		
		String summaryDebug = TAG + " onResume() method";
    	
    	// restart loader
		getLoaderManager().restartLoader( 0, null, this );
		
	}
	
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		String summaryDebug = TAG + " : onCreateLoader() method";
		
		// Load data from database
		// and notify to Adapter
			
		String queryRequestSummary = "";
		
		// The ids go to QueryCursorLoader in this order: client, then destination. An id missing
		// from the arguments stays null in the array.
		String[] selection = new String[] { clienteId, destinazioneId };
		
		// The query text is stored encrypted and decrypted every time a loader is created.
		queryRequestSummary = Decryptor.decryptString( getActivity(), "DgEr/SaB8AH9OJJV9db8QJn3vpN5RtqGTzn+IcHcxL9lws2DnPMiuN8QirBceBZj51sx5dzlJQYJ2IjpIxTAQ2lcJYRhM4Dw00wBLNqe4DpimNPvPTeYd9DHYhfbQV6wSfFSf9ZycuAgNXfROoMsbPb9pfuW5bavgMmCRA3hU87LbdIZqSGOxKlEQKT5NqHNlkeAb1wAqLgX4bQORtQXIbftAWRYws8bID72J1HrFPRgFJtCra51PwCWOvKuI/st84/ej4KGrj/0Nif9U6pNnehtEs9sJMN2svHwpu7aQpThbdDw0f+E8lNwEb2eK1PVkQz0Dm96Lc+ikOUGeHrKo9YlBavEpinjrArwbrwxEsZuzRpI+IFO4cJMj9eJEoDCiz4ZEw2RYPKTJ66FFmdjedhw0Pw4fpFzYETpp65Qw5i9+5PEhYxG/bSrqdg1m78lqw54bRRotZN9e6WZ0hSeRMLPviomyBFwFhuXeIAKxzqlVd9RR176JKIMoBR5QpuRDL9TGMetp5ht1VBMExh8AmSQD2EFv6tF1w9HBQwr20DvxJjMu70UaJ9D1N7K4Z23lSJn4fOSspxSu4CeY3v/cEvSfaYs4dThoMHR5d+hHBNyKbUIpkQiWSUdHOIvX/4Pm9uWB6C7AwXjEIQfgxv4BLVB0Y5slndw3VtdHMGtfmCGQ9Q8HIJxpD8T/fqNl7jtW5yf/jFbuCP7NPOxfjCzCgxty+8/BgIHMaOjHiKqKPnWDJH+yCl9SgiwJIsfCmuTSZQ/xgW3o09Kr6vDBZBOQ2EZlckCBLLzX7UYdwKI8IEEOkISJ/jLRiOupyh8csXX6mXJPz/pqr3ecFeRL/AWvWvrBA9b/iUXgWyWvlt4bVc8M8u1NKshDV+iu7A6eNin7xx0aqfk+rSd0qu7ClA6egXoS5O0WmdNVwXLbsd7oY7mRlHVzu1ArjsrAqY/NOkiucK6fMur6AV8YdKZ00BemQRaij4MN8tIjcDGBQwGRboC559TPJTySR2trrOkxDo4aGNwWnhVrlPDbmYt7KvWHAH36Ecv8IhNQp5gouOGbW+BpSV+2yvjIdia/UqOQqY4ZC2QaLbjgfaIPbKoJgEomJWBVLuKEGLG00/nuLAgPchHdRpjYwYOk3xFpbNRVw4f7HUO6KEi+j6SKo2Ap7FI/5J1s65+7k2tcJ7541JSuyDO9Mns84xZK5nxSiqDknxY148zo1KFMG7i0mzPEHBi08AXnX9NlwXxr5bI8gGjecgx6UKbDkVjBedoE9xHWw1u5tTCUrXdd1JTwz0HsaHXye7rhvxJzkKQA34Pf4jXSnbILwIOTTb7c07xpWOgiFvq3bqVQ9WnGWlB2JHEY9aFGqHxHLLI7L3SFO6otJNJ+5nTZ4tX8kaQpPPAuYdZ/aPy8Of4bebaGpk/Itj66OsldKl0AMc3JucHN22YuxPDY2EsHQOebKSLZA9a8D+jVr407saZXV0ZfUTPn2TQnb029CuQdoImG2sARcDmwTlSoF1bnTCkYKxpwTbBGrBAqWTZgd4TdgJxnCLbq0L/w2CD3e9MD6149JdRW0fTg6CDdZDapWq97XtcN+HZZgH6Bcmz" );
	
		// crea il Cursor Loader
		return new QueryCursorLoader( getActivity(), dbHelper, queryRequestSummary , selection );
	}
	
	
	/*
	 * 	Quando il cursore ha terminato di caricare
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		// A null cursor is ignored and the adapter keeps its current rows. swapCursor does not
		// close the old cursor, because the loader owns and closes its cursors.
		String summaryDebug = TAG + " : onLoadFinished() method";
		
		// controlla il valore della variabile summaryAdapter in
		// onActivityCreated ho fatto l'inizializzazione
		if( summaryAdapter != null && cursor != null ) {
			
			//Lo uso per aggiornare l'adapter con i risultati della ricerca
			// inserito nel nuovo Cursor e data fields e notifica tutti gli eventuali observers
			summaryAdapter.swapCursor( cursor );
			
		}
		
	}
	
	
	/*
	 * 	Quando il cursore viene resettato
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Releases the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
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
