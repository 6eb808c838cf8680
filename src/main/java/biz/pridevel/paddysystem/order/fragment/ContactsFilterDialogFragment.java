/*
 * Lets the user pick six contact criteria from database-backed spinners and returns them as a
 * ContactsFilterBean. setArguments must run first so the copy exists. onCreateDialog then fills
 * each spinner from a dbHelper cursor shown through its "descr" column and moves each spinner to
 * the copy's current value. Only after that does it attach selection listeners that write the
 * chosen row's "value" column back into the copy. Reset puts every field back to "%%", either save
 * button passes the copy to the host's OnFilterSaveListener, and onDestroyView closes the six
 * cursors through releaseCursor.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import biz.pridevel.paddysystem.bean.ContactsFilterBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.OnFilterSaveListener;

/**
 * Dialog that edits a copy of the caller's ContactsFilterBean through six spinners. Each selection
 * writes straight into the copy; Save hands it to the host activity, Cancel drops it.
 */
public class ContactsFilterDialogFragment extends DialogFragment {
	private final static String TAG = ContactsFilterDialogFragment.class.getSimpleName();

	//UTILITY
	private ContactsFilterBean filter;
	/**
	 * Obtained in onCreateDialog; every spinner cursor comes from its runQuery.
	 */
	private DatabaseHelper dbHelper;
	private OptionsManager dataSource;
	/**
	 * The host activity cast in onCreateDialog; both save buttons hand the edited filter to it.
	 */
	private OnFilterSaveListener listener;

	//WIDGET
	private Spinner stateSpinner;
	private Spinner resultSpinner;
	private Spinner categorySpinner;
	private Spinner typeSpinner;
	private Spinner originSpinner;
	private Spinner userSpinner;
	/**
	 * Hidden together with userSpinner when the user cursor holds two rows or fewer.
	 */
	private TextView userLabel;
	private Button saveButton;
	/**
	 * Behaves exactly like saveButton: report the filter, then dismiss.
	 */
	private Button secondSaveButton;
	private Button cancelButton;	
	private Button resetButton;

	//CONSTRUCTOR
	public ContactsFilterDialogFragment(){
		Log.i(TAG,TAG+ " constructor");
	}

	@Override
	public void setArguments(Bundle args) {	
		super.setArguments(args);
		// The bean is taken here so it exists before onCreateDialog runs. args must not be null
		// and should hold the "contacts_filter" parcelable. A copy, so that Cancel leaves it as it was.
		ContactsFilterBean given = (ContactsFilterBean) args.getParcelable("contacts_filter");
		// The copy lists the fields one by one, so any field added to the filter must also be
		// added to this constructor call.
		filter = new ContactsFilterBean(given.contactState, given.contactResult, given.contactCategory,
				given.contactType, given.contactOrigin, given.contactUser);
	}

	//CREATE DIALOG METHOD
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.i(TAG,TAG + " : onCreateDialog() method");
		
		//get the listener, cast it to the listener specific type
		try {
			// Save reports through this listener, so the host activity must implement
			// OnFilterSaveListener; a failed cast is only logged.
			listener =  (OnFilterSaveListener) getActivity();
		} catch (ClassCastException e){
			Log.i(TAG,TAG + " : " + getActivity().toString() + " must implement OnCompleteListener");
		}

		//Get the database helper
		dbHelper =  DatabaseHelper.getInstance(getActivity(),"paddy_order.db");
		
		//Get the data source
		dataSource = new OptionsManager(getActivity());

		//Create the dialog
		Dialog optionsDialog = new Dialog(getActivity());
		// With no title bar, the inflated layout supplies the whole dialog content.
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setContentView(R.layout.fragment_contacts_filter_dialog);
		// Touches outside the dialog do not dismiss it, so a stray tap cannot discard the edits.
		optionsDialog.setCanceledOnTouchOutside(false);

		//Get the widget
		stateSpinner = (Spinner)optionsDialog.findViewById(R.id.contact_filter_state_spinner);	
		resultSpinner = (Spinner)optionsDialog.findViewById(R.id.contact_filter_result_spinner);	
		categorySpinner = (Spinner)optionsDialog.findViewById(R.id.contact_filter_category_spinner);	
		typeSpinner = (Spinner)optionsDialog.findViewById(R.id.contact_filter_type_spinner);	
		originSpinner = (Spinner)optionsDialog.findViewById(R.id.contact_filter_origin_spinner);	
		userSpinner = (Spinner)optionsDialog.findViewById(R.id.contact_filter_user_spinner);	
		userLabel = (TextView)optionsDialog.findViewById(R.id.contact_filter_user_label);
		resetButton = (Button)optionsDialog.findViewById(R.id.contact_filter_reset_button);
		cancelButton = (Button)optionsDialog.findViewById(R.id.contact_filter_cancel_button);
		saveButton	= (Button)optionsDialog.findViewById(R.id.contact_filter_save1_button);	
		secondSaveButton	= (Button)optionsDialog.findViewById(R.id.contact_filter_save2_button);

		//Add the listener to the button
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG,TAG + " : CancelButton onClick() method");
				// dismiss() removes the fragment, which runs onDestroyView and releases the
				// spinner cursors.
				dismiss();
			}
		});

		//Add the listener to the button
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG,TAG + " : ResetButton onClick() method");
				// The fields are reset before the spinners are moved, and the spinners are matched
				// on the same "value" key that the selection listeners read.
				filter.contactState = "%%";
				filter.contactResult = "%%";
				filter.contactCategory = "%%";
				filter.contactType = "%%";
				filter.contactOrigin = "%%";
				filter.contactUser = "%%";
							
				DialogUtils.setSpinnerValue(stateSpinner,"value",filter.contactState);
				DialogUtils.setSpinnerValue(resultSpinner,"value",filter.contactResult);
				DialogUtils.setSpinnerValue(categorySpinner,"value",filter.contactCategory);
				DialogUtils.setSpinnerValue(typeSpinner,"value",filter.contactType);
				DialogUtils.setSpinnerValue(originSpinner,"value",filter.contactOrigin);
				DialogUtils.setSpinnerValue(userSpinner,"value",filter.contactUser);				
			}
		});

		//Add the listener to the button
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG,TAG + " : SaveButton onClick() method");
				// Passes this fragment's own copy, the same bean the spinner listeners have been
				// writing into.
				listener.onFilterSave(filter);
				dismiss();
			}
		});
		
		//Add the listener to the button
		secondSaveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG,TAG + " : SaveButton onClick() method");
				listener.onFilterSave(filter);
				dismiss();
			}
		});
		

		//populate the spinner in the  UI Thread
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// onCreateDialog runs on the UI thread, so runOnUiThread executes this block at
				// once, before the selection listeners below are attached. Each of the six blocks
				// runs query 71 with a different one-element column array and binds the result,
				// showing its "descr" column in the spinner rows.
				String [] stateColumn = {"contatto_stato"};
				Cursor stateCursor = dbHelper.runQuery(71, stateColumn);
				// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content
				// changes. The adapter keeps the cursor until releaseCursor swaps it out.
				SimpleCursorAdapter stateAdapter = new SimpleCursorAdapter(getActivity(),android.R.layout.simple_spinner_item,stateCursor,new String [] {"descr"},new int[] {android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				stateSpinner.setAdapter(stateAdapter);
				
				String [] resultColumn = {"contatto_esito"};
				Cursor resultCursor = dbHelper.runQuery(71, resultColumn);
				SimpleCursorAdapter resultAdapter = new SimpleCursorAdapter(getActivity(),android.R.layout.simple_spinner_item,resultCursor,new String [] {"descr"},new int[] {android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		        resultAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				resultSpinner.setAdapter(resultAdapter);
				
				String [] categoryColumn = {"contatto_categoria"};
				Cursor categoryCursor = dbHelper.runQuery(71, categoryColumn);
				SimpleCursorAdapter categoryAdapter = new SimpleCursorAdapter(getActivity(),android.R.layout.simple_spinner_item,categoryCursor,new String [] {"descr"},new int[] {android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				categorySpinner.setAdapter(categoryAdapter);

				String [] typeColumn = {"contatto_tipo"};
				Cursor typeCursor = dbHelper.runQuery(71, typeColumn);
				SimpleCursorAdapter typeAdapter = new SimpleCursorAdapter(getActivity(),android.R.layout.simple_spinner_item,typeCursor,new String [] {"descr"},new int[] {android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				typeSpinner.setAdapter(typeAdapter);
				
				String [] originColumn = {"contatto_appresoda"};
				Cursor originCursor = dbHelper.runQuery(71, originColumn);
				SimpleCursorAdapter originAdapter = new SimpleCursorAdapter(getActivity(),android.R.layout.simple_spinner_item,originCursor,new String [] {"descr"},new int[] {android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		        originAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				originSpinner.setAdapter(originAdapter);
				
				String [] userColumn = {"contatto_user"};
				Cursor userCursor = dbHelper.runQuery(71, userColumn);
				SimpleCursorAdapter userAdapter = new SimpleCursorAdapter(getActivity(),android.R.layout.simple_spinner_item,userCursor,new String [] {"descr"},new int[] {android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		        userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        userSpinner.setAdapter(userAdapter);
				
		        // A user list with two rows or fewer hides the user choice. For example, 2 rows
		        // hide both the label and the spinner, while 3 rows keep them. INVISIBLE keeps
		        // their space in the layout, and contactUser is still preset below and still
		        // saved.
		        if (userCursor.getCount() <= 2){
					userLabel.setVisibility(View.INVISIBLE);
					userSpinner.setVisibility(View.INVISIBLE);
				}
		        
		        // The presets run after all six adapters are set, because a spinner can only be
		        // moved to a row its cursor already holds.
		        DialogUtils.setSpinnerValue(stateSpinner,"value",filter.contactState);
				DialogUtils.setSpinnerValue(resultSpinner,"value",filter.contactResult);
				DialogUtils.setSpinnerValue(categorySpinner,"value",filter.contactCategory);
				DialogUtils.setSpinnerValue(typeSpinner,"value",filter.contactType);
				DialogUtils.setSpinnerValue(originSpinner,"value",filter.contactOrigin);
				DialogUtils.setSpinnerValue(userSpinner,"value",filter.contactUser);
			}
		});

		//State Spinner
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			Log.i(TAG,TAG + " : stateSpinner onClick()");
    			
    			// The selected row is read from the adapter's own cursor. For example, choosing
    			// the third row gives position 2, so the cursor moves to row 2, and that row's
    			// "value" (not its displayed "descr") becomes contactState.
    			SimpleCursorAdapter simpleCursorAdapter = (SimpleCursorAdapter) parent.getAdapter();
    			Cursor cursor = simpleCursorAdapter.getCursor();
    			cursor.moveToPosition(position);
    			filter.contactState = cursor.getString(cursor.getColumnIndex("value"));
    			Log.i(TAG,TAG + " : contactState = " + filter.contactState );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}

    	});
        
      //Result Spinner
        resultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			Log.i(TAG,TAG + " : resultSpinner onClick()");
    			
    			// This is the same cursor lookup as the state spinner, writing contactResult
    			// instead.
    			SimpleCursorAdapter simpleCursorAdapter = (SimpleCursorAdapter) parent.getAdapter();
    			Cursor cursor = simpleCursorAdapter.getCursor();
    			cursor.moveToPosition(position);
    			filter.contactResult = cursor.getString(cursor.getColumnIndex("value"));
    			Log.i(TAG,TAG + " : contactResult = " + filter.contactResult );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}

    	});
        
      //Category Spinner
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			Log.i(TAG,TAG + " : categorySpinner onClick()");
    			
    			SimpleCursorAdapter simpleCursorAdapter = (SimpleCursorAdapter) parent.getAdapter();
    			Cursor cursor = simpleCursorAdapter.getCursor();
    			cursor.moveToPosition(position);
    			filter.contactCategory = cursor.getString(cursor.getColumnIndex("value"));
    			Log.i(TAG,TAG + " : contactCategory = " + filter.contactCategory );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}

    	});
        
      //Type Spinner
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			Log.i(TAG,TAG + " : typeSpinner onClick()");
    			
    			SimpleCursorAdapter simpleCursorAdapter = (SimpleCursorAdapter) parent.getAdapter();
    			Cursor cursor = simpleCursorAdapter.getCursor();
    			cursor.moveToPosition(position);
    			filter.contactType = cursor.getString(cursor.getColumnIndex("value"));
    			Log.i(TAG,TAG + " : contactType = " + filter.contactType );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}

    	});
        
      //Origin Spinner
        originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			Log.i(TAG,TAG + " : originSpinner onClick()");
    			
    			SimpleCursorAdapter simpleCursorAdapter = (SimpleCursorAdapter) parent.getAdapter();
    			Cursor cursor = simpleCursorAdapter.getCursor();
    			cursor.moveToPosition(position);
    			filter.contactOrigin = cursor.getString(cursor.getColumnIndex("value"));
    			Log.i(TAG,TAG + " : contactOrigin = " + filter.contactOrigin );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}

    	});
        
      //User Spinner
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			Log.i(TAG,TAG + " : originSpinner onClick()");
    			
    			// This is the same cursor lookup as the other spinners, writing contactUser.
    			SimpleCursorAdapter simpleCursorAdapter = (SimpleCursorAdapter) parent.getAdapter();
    			Cursor cursor = simpleCursorAdapter.getCursor();
    			cursor.moveToPosition(position);
    			filter.contactUser = cursor.getString(cursor.getColumnIndex("value"));
    			Log.i(TAG,TAG + " : contactOrigin = " + filter.contactUser );
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}

    	});

		return optionsDialog;
	}

	@Override
	public void onDestroyView() {
		// Each spinner's cursor is detached and closed once the dialog view is gone.
		super.onDestroyView();
		releaseCursor(stateSpinner);
		releaseCursor(resultSpinner);
		releaseCursor(categorySpinner);
		releaseCursor(typeSpinner);
		releaseCursor(originSpinner);
		releaseCursor(userSpinner);
	}

	private void releaseCursor(Spinner spinner) {
		// changeCursor(null) closes the old cursor, unlike swapCursor. The null and type checks
		// let this run when a spinner was never found or never given a cursor adapter.
		if (spinner != null && spinner.getAdapter() instanceof SimpleCursorAdapter) {
			((SimpleCursorAdapter) spinner.getAdapter()).changeCursor(null);
		}
	}
}
