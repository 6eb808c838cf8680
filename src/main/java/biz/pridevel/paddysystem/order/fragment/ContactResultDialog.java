package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;

/**
 * Dialog popup fragment: seleziono l'esito contatto dal menu a tendina 
 * quest'ultimo varia a seconda dell'operazione 
 *
 */
public class ContactResultDialog extends DialogFragment {
	
	// contact operation
	private int operation;
	private DatabaseHelper dbHelper;
	
	private final static String TAG = ContactResultDialog.class.getSimpleName();
	
	// controls
	private Spinner resultSpinner;
	private Button saveButton;
	private Button cancelButton;
	private EditText noteEdit;
	private TextView titleLabel;
	
	// strings
	private String esitoInfo;
	/**
	 * Empty until the spinner reports a selection. Save passes them to the listener as they stand,
	 * because only the note is checked.
	 */
	private String spinnerValue = "";
	private String spinnerDescr = "";
	
	// custom interface
    private OnCompleteListener listener;
    
    // interface handler
    public interface OnCompleteListener {
        /**
         * Return true when the result was stored: the dialog then closes. Returning false keeps it
         * open and shows a warning.
         */
        public boolean onComplete( 	int currentOperation,
        					String selectedEsito,
        					String selectedEsitoDescr,
        					String inputInfoField);
    }
    
	/**
	 * 	Constructor
	 */
	public ContactResultDialog( ) {
		 
		String summaryDebug = TAG + " constructor";
	}
	
	
	/*
	 * 	Set bundles argument
	 */
	private String resultColumn;
	
	
	/**
	 * Runs before the dialog is built, so operation and resultColumn are set before onCreateDialog
	 * and onStart use them. args must not be null here, because getInt is called on it directly.
	 */
	@Override
	public void setArguments(Bundle args) {
		
		super.setArguments(args);
		
		// A missing "contact_operation" key reads as 0 and takes the default branch.
		operation = args.getInt("contact_operation");
		
		// Operation 2 lists the "contatto_stato" labels. Any other value lists "contatto_esito".
		// The title check in onCreateDialog must stay in step with this switch.
		switch (operation) {
		case 2:
			// field to show finalize spinner labels
			resultColumn = "contatto_stato";
			break;

		default:
			// field to show result spinner labels
			resultColumn = "contatto_esito";
			break;
		}
		
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		String summaryDebug = TAG + " : onCreateDialog() method";
		
		// evaluate dialog fragment operation
		try {
			
			// set up listener
			listener = (OnCompleteListener) getActivity();
			
		} catch(ClassCastException e ) {
			 
			// Reached when the host activity does not implement OnCompleteListener. The cast fails
			// and listener keeps its previous value.
			summaryDebug = TAG + " : " + getActivity().toString() + " must implement OnCompleteListener";
		}
		
		// set dialog properties & show
		Dialog confirmDialog = new Dialog( getActivity() );
		// Android requires window features to be requested before setContentView adds content.
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.fragment_result_dialog);
		// The dialog closes only through the cancel button or a save the listener accepts.
		confirmDialog.setCanceledOnTouchOutside(false);
		
		// init dialog controls
		// get DatabaseHelper instance
		dbHelper = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
		// trigger_button
		saveButton = ( Button ) confirmDialog.findViewById(R.id.contact_save_result_button );
		// close_button
		cancelButton = ( Button ) confirmDialog.findViewById(R.id.contact_cancel_result_button );
		// resultSpinner
		resultSpinner = ( Spinner ) confirmDialog.findViewById(R.id.contact_insert_result_spinner );
		// noteEdit
		noteEdit = ( EditText ) confirmDialog.findViewById(R.id.contact_insert_result_note_edit );
		// title_label
		titleLabel = ( TextView ) confirmDialog.findViewById(R.id.contact_result_title_label );
		
		// Same test as in setArguments: 2 shows the finalize title.
		if (operation == 2)
		// set dialog title
		titleLabel.setText( getActivity().getResources().getString(R.string.contact_finalize_title_label) );
		else
		titleLabel.setText( getActivity().getResources().getString(R.string.contact_insert_result_title_label) );
			
		// listener - close button clicked
		cancelButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				String summaryDebug = TAG + " closeButton() onClick";
				
				dismiss();
			}
		});
		
		// listener - save info
		saveButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				String summaryDebug = "";
				// format and check
				boolean error = false;
				
				summaryDebug = TAG + " saveButton() onClick";
				
				// evaluate empry fields
				error = evaluateEmptyFields();
				
				// evaluateEmptyFields returns true when the note is missing, so false here means
				// esitoInfo has just been stored.
				if( error == false ) {
					
					// try to save result
					boolean ret = listener.onComplete(operation,
							spinnerValue, 
							spinnerDescr, 
							esitoInfo);
					
					// check process response
					if ( ret )
						
						// dismiss dialog
						dismiss();
					else
						DialogUtils.showAlert(getActivity(), 
								null,
								getResources().getString(R.string.contact_process_result_warn_label));
						
				} else {
					
					// notify user
					DialogUtils.showAlert(getActivity(), 
							null,
							getResources().getString(R.string.contact_empty_result_info_label));
				}
			}
		});
		
		return confirmDialog;
	}
	
	
	/*
	 * check empty fields 
	 */
	private boolean evaluateEmptyFields( ) {
		
		// A note that is empty or only whitespace counts as missing. esitoInfo is written only
		// when the note has text, so otherwise it keeps its earlier value.
		String summaryDebug = TAG + " : emptyFields() method";
		
		
		boolean emptyFields = false;
		
		String info = noteEdit.getText().toString().trim();
		
		if( TextUtils.isEmpty( info ) ) {
			
			emptyFields = true;
			
		} else {
			
			emptyFields = false;
			
			// store info
			esitoInfo = noteEdit.getText().toString().trim();
			
			summaryDebug = TAG + " : contactEsitoInfo = " + esitoInfo;
		}
		
		return emptyFields;
		
		
	}
	
	
	/*
	 * 	Methods to show on fragment start
	 */
	@Override
	public void onStart() {
		
		// runOnUiThread runs the Runnable at once when called from the UI thread, as onStart is.
		// So the adapter is bound before the selection listener is set.
		super.onStart();
		
		// run query to get control values from local database on the UI thread
    	getActivity().runOnUiThread(new Runnable() {
    		
            @Override
            public void run() {
            	
            	// selection fields
            	String[] selection = new String[] { resultColumn };
            	
            	// run query
            	Cursor cursor = dbHelper.runQuery(70, selection);
            	
            	// Set up a cursor adapter for the results spinner and
                // define how the table columns map to the view
                SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(getActivity(),
                		android.R.layout.simple_spinner_item,
                		cursor,
                		new String[] { "descr" },
                		new int[] { android.R.id.text1 },
                		SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER );
                // The closed spinner uses simple_spinner_item and the open list uses this row
                // layout. Both show the "descr" column.
                spinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                
                // close the cursor of the adapter being replaced
                if (resultSpinner.getAdapter() instanceof SimpleCursorAdapter)
                	((SimpleCursorAdapter) resultSpinner.getAdapter()).changeCursor(null);
                
                // bind spinner adapter
                resultSpinner.setAdapter(spinnerAdapter);
                
            }
        } );
    	
    	// spinner listener - item selected
        resultSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	
            	String summaryDebug = TAG + " : resultSpinner onClick()";
            	
            	// get cursorAdapter
            	SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) parent.getAdapter();
            	
            	// set the cursor to the position selected in the spinner and get spinnerValue
                Cursor cursor = cursorAdapter.getCursor();
                // The query result must contain "value" and "descr" columns. getColumnIndex
                // returns -1 for a missing column.
                cursor.moveToPosition( pos );
            	spinnerValue = cursor.getString(cursor.getColumnIndex("value"));
            	spinnerDescr = cursor.getString(cursor.getColumnIndex("descr"));
            	
            	summaryDebug = TAG + " : spinnerValue = " + spinnerValue;
            	summaryDebug = TAG + " : spinnerDescr = " + spinnerDescr;
            	
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // do nothing
            }
        } );
    	
	}
	
	
	@Override
	public void onDestroyView() {
		
		// close the spinner cursor
		if (resultSpinner != null && resultSpinner.getAdapter() instanceof SimpleCursorAdapter)
			((SimpleCursorAdapter) resultSpinner.getAdapter()).changeCursor(null);
		
		super.onDestroyView();
	}
}
