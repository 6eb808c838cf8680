/*
 * Lets the user pick a vehicle and enter starting kilometres, then runs the database start script.
 * On creation it reads the GEST_GPS and GEST_STARTSTOP options; when GPS is enabled it stores the
 * current coordinates in encrypted preferences. The vehicle spinner is filled from a database
 * cursor, and each selection caches the vehicle id and description and pre-fills the kilometre
 * field. The insert button checks the input, runs the script, and on success notifies the host,
 * stores the kilometres, opens a print dialog with the returned document and dismisses. In mode 1
 * the dialog sets a fixed vehicle id and presses the insert button itself.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.utility.DialogUtils;

/**
 * Dialog fragment for choosing the vehicle and entering the starting kilometres
 * 
 */
@SuppressWarnings("deprecation")
public class StartCardDialogFragment extends DialogFragment {
	private static final String TAG = StartCardDialogFragment.class.getSimpleName();
	
	private Spinner vehiclesSpinner;
	private EditText startKmEdit;
	private Button insertKmButton;
	
	private Cursor vehiclesCursor;
	private DatabaseHelper database;
	
	private OptionsManager prefs;
	
	/**
	 * Parsed from GEST_STARTSTOP. Mode 2 enforces input checks and mode 1 triggers an automatic
	 * save.
	 */
	private int startStopMode;
	private String vehicleId;
	private String vehicleDescr;
	private String gpsSetting;
	
	private StartCardListener listener;
	
    public interface StartCardListener {
        void onStartCardSaved();
    }
    
	public StartCardDialogFragment() {
	}

	
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
		try {
			listener = (StartCardListener) getActivity();
		} catch (ClassCastException e) {
			// the activity does not implement StartCardListener
		}
		
		prefs = new OptionsManager(getActivity());
		gpsSetting = prefs.getOption("GEST_GPS");
		// The option must hold an integer string, otherwise parseInt throws.
		startStopMode = Integer.parseInt(prefs.getOption("GEST_STARTSTOP"));
		
        // save GPS location to shared prefs
        if(gpsSetting != null && gpsSetting.equalsIgnoreCase("1")){
            GpsTask gps = new GpsTask(getActivity(), "paddy_order_prefs");
            Location loc = gps.getLocation();
            // Coordinates are saved only when a fix was found, while closeGps runs either way.
            if(gps.locationFound){
                EncryptedPrefs.saveEncrypted(
                		"paddy_order_prefs",
                        getActivity(),
                        "customer_gps_latitude",
                        String.valueOf(loc.getLatitude()));
                EncryptedPrefs.saveEncrypted(
                		"paddy_order_prefs",
                        getActivity(),
                        "customer_gps_longitude",
                        String.valueOf(loc.getLongitude()));
            }
            gps.closeGps();
        }
		
		// create your dialog fragment
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_start_dialog);
		dialog.setCanceledOnTouchOutside(false);
	
		database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
		
		vehiclesSpinner = (Spinner) dialog.findViewById(R.id.vehicles_spinner);
		startKmEdit = (EditText) dialog.findViewById(R.id.vehicle_start_km_edit);
		insertKmButton = (Button) dialog.findViewById(R.id.insert_start_km_button);
		
		insertKmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// getting the vehicle distance
				final String startKm = startKmEdit.getText().toString();
				// Only mode 2 needs kilometres and a vehicle other than "nd"; other modes accept
				// an empty field.
				if(startKm.isEmpty() && startStopMode == 2) {
					DialogUtils.showAlert(
							getActivity(),
							null,
							getResources().getString(
									R.string.warn_start_stop_empty_label));
				} else if(vehicleDescr != null && startStopMode == 2
						&& vehicleDescr.equalsIgnoreCase("nd")) {
					DialogUtils.showAlert(
							getActivity(),
							null,
							getResources().getString(
									R.string.warn_start_vehicle_label));
				} else {
	
					final ProgressDialog progress = new ProgressDialog(getActivity());
					progress.setMessage(getResources().getString(R.string.wait_label));
					progress.show();
					// The thread at once posts all its work back to the UI thread, so the script
					// and queries run on the UI thread while the progress dialog is up.
					Thread t = new Thread() {
				        @Override
				        public void run() {
				            getActivity().runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                	boolean res = false;
				                	String distance = "0";
				                	
				    				// check if start km was entered
				    				if(startKm == null || startKm.isEmpty()) {
				    					distance = "0";
				    				} else {
				    					// Parsing and re-printing normalises the number, so "0120"
				    					// becomes "120"; a non-integer entry makes parseInt throw.
				    					distance = Integer.toString(Integer.parseInt(startKm));
				    				}
				                			                	
				                	Cursor warehouseCursor = null;
				                	// Without a vehicle id, res stays false, so only the warning
				                	// toast shows and the dialog stays open.
				                	if(vehicleId != null) {
					                	res = database.runStartStopScript("paddy_order_prefs", 0, vehicleId, distance);
				    					warehouseCursor = database.queryWarehouseHtml(0);	
				                	}
				                	
				                	if(progress.isShowing())
				                		progress.dismiss();
				                	
				                	if(!res) {
				    					Toast.makeText(getActivity(), 
				    			    		    getResources().getString(R.string.warn_start_script_label), 
				    			    		    Toast.LENGTH_LONG).show();
				                	} else {
				                		
				                		// The host is notified before the kilometres are stored
				                		// and before the print dialog opens.
				                		listener.onStartCardSaved();
				                		
				                		// Stores the raw text as typed, not the normalised
				                		// distance.
				                		EncryptedPrefs.saveEncrypted("paddy_order_prefs", getActivity(), "start_km", startKm);
				                		
				        				// run the printing script
				        				if (warehouseCursor != null && warehouseCursor.getCount() > 0) {
				        					// send the data to the print dialog
				        					Bundle bundle = new Bundle();
				        					PrintDialogFragment printFragment = new PrintDialogFragment();
				            				// Passes the jsonDoc column of the cursor's current
				            				// row to the print dialog.
				            				bundle.putString("jsonDoc", 
				        							warehouseCursor.getString(warehouseCursor.getColumnIndex("jsonDoc")));
				            				printFragment.setArguments(bundle);
				            				printFragment.show(getFragmentManager(), "fragment_dialog_print");
				        				} else {
				        					Toast.makeText(getActivity(), 
				        				    		getResources().getString(R.string.warn_start_script_print_label), 
				        				    		    Toast.LENGTH_LONG).show();
				        				}				                		
				                		
				                		dismiss();
				                	}
				                	// Runs on both the success and failure paths, so the warehouse
				                	// cursor is always released once it has been opened.
				                	if(warehouseCursor != null) warehouseCursor.close();
				                }
				            });
				        }
					};
					t.start();
					
				}
			}
			
		});
		
		// set onItemSelectedListener on the vehicles spinner
		vehiclesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent.getAdapter();
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				// Caches the selected vehicle and pre-fills its stored distance. "1500" shows as
				// 1500, while "0" leaves the field empty, and the cursor moves to the end of the
				// text.
				vehicleId = cursor.getString(cursor.getColumnIndex("id"));
				vehicleDescr = cursor.getString(cursor.getColumnIndex("descr"));

	        	int distance = Integer.parseInt(cursor.getString(cursor.getColumnIndex("distanza")));
				String value = distance > 0 ? Integer.toString(distance) : "";
	            startKmEdit.setText(value);
	            startKmEdit.setSelection(startKmEdit.getText().length());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
		
		// populate the vehicles spinner
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Kept in a field so onDestroyView can close it.
				vehiclesCursor = database.runQuery(6, null);
		        SimpleCursorAdapter vehiclesCursorAdapter = new SimpleCursorAdapter(getActivity(),
		                android.R.layout.simple_spinner_item, 
		                vehiclesCursor, 
		                new String[] { "descr" }, 
		                new int[] { android.R.id.text1 },
		                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

				vehiclesCursorAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
		        vehiclesSpinner.setAdapter(vehiclesCursorAdapter);
			}
			
		});
		
		if(startStopMode == 1) {
			// automatic mode: use a fixed vehicle id and save at once
			vehicleId = "000000";
			// performClick runs the insert listener synchronously inside onCreateDialog, and the
			// mode-2 checks do not apply.
			insertKmButton.performClick(); // run onClickListener
		}
    	// show the keyboard for the kilometres field
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
    	return dialog;
    }

    @Override
    public void onDestroyView() {
    	// The vehicles cursor is closed after the view is torn down, and the field is cleared so
    	// it is not closed twice.
    	super.onDestroyView();
    	if(vehiclesCursor != null) {
    		vehiclesCursor.close();
    		vehiclesCursor = null;
    	}
    }
}
