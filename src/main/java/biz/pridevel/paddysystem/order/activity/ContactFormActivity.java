/*
 * Shows one contact row from the local database, lets the agent edit it, and moves it between
 * state codes through three paths: the process button, the two result buttons (through
 * ContactResultDialog), and the save menu item. onStart reads the row with query 69 into the
 * contact fields and views and fills three spinners from query 70. refreshView then picks the
 * state image and which of the process, manage and result panels is visible. The contact fields
 * are shared state: checkEmptyFields copies the edit texts into them and the spinner listeners set
 * the codes, and each save hands all of them to DatabaseHelper.saveContact. The history list is
 * filled by loader 0, which is restarted in onResume and at the end of each refreshView.
 */
package biz.pridevel.paddysystem.order.activity;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.ContactHistoryAdapter;
import biz.pridevel.paddysystem.order.adapter.QueryCursorLoader;
import biz.pridevel.paddysystem.order.fragment.ContactResultDialog;
import biz.pridevel.paddysystem.order.fragment.InfoHtmlDialogFragment;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.utility.DialogUtils;

/**
 * Form for one contact: it shows the stored fields, moves a lead through its states and lists the
 * contact's history through loader 0. ContactResultDialog reports the chosen outcome back through
 * onComplete.
 */
public class ContactFormActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, ContactResultDialog.OnCompleteListener {

	/**
	 * The log calls pass an empty tag, so this class name is put at the start of each message
	 * instead.
	 */
	static final String TAG = ContactFormActivity.class.getSimpleName();

	/**
	 * A single helper serves query 69, the spinner lists from query 70, every saveContact call and
	 * the history loader.
	 */
	DatabaseHelper database;
	private OptionsManager helper;
	
	private EditText nameEdit = null;
	private EditText addressEdit = null;
	private EditText capEdit = null;
	private EditText cityEdit = null;
	private EditText provinceEdit = null;
	private EditText phoneEdit = null;
	private EditText cellEdit = null;
	private EditText emailEdit = null;
	private EditText webEdit = null;
	private EditText originNoteEdit = null;
	private EditText noteEdit = null;
	
	private Spinner	categorySpinner = null;
	private Spinner	typeSpinner = null;
	private Spinner	originSpinner = null;
	/**
	 * Comes from the intent extra "id". onStart turns null or "" into "new" before querying. The
	 * same value then goes to every saveContact call and to the loader parameters.
	 */
	String contactId = "";
	String contactName = null;
	String contactCategory = null;
	String contactType = null;
	String contactAddress = null;
	String contactCap = null;
	String contactCity = null;
	String contactProvince = null;
	String contactPhone = null;
	String contactCell = null;
	String contactEmail = null;
	String contactWeb = null;
	String contactOriginFrom = null;
	String contactOriginNote = null;
	String contactAgentNote = null;
	/**
	 * A one-letter code compared with L, E, N, C and F. refreshView and the save menu call
	 * equalsIgnoreCase on it directly, so the load in onStart must have set it before they run.
	 */
	String contactState = null;
	String contactOutcome = null;
	String contactOutcomeInfo = null;
	String latitude = null;
	String longitude = null;
	/**
	 * Reset to false in every onStart and set to true after the process button saves. An "L"
	 * contact whose process save has succeeded then shows the manage panel instead of the process
	 * panel.
	 */
	boolean contactSaved = false;

	/**
	 * Holds the result of the save made in onComplete and is returned to the dialog.
	 */
	private boolean saveSucceeded = false;
	/**
	 * Holds the result of the non-lead save from the menu. The activity finishes only when it is
	 * true.
	 */
	boolean leadSaved = false;
	/**
	 * Controls whether the info menu item is visible. onStart sets it and then calls
	 * supportInvalidateOptionsMenu, so onPrepareOptionsMenu runs again with the new value.
	 */
	private boolean hasHtmlInfo = false;
	/**
	 * Read from column "htmlfull". After trimming, a blank value or "nd" in any case counts as no
	 * info.
	 */
	private String htmlFull = null;
	
	private Button finalizeButton = null;
	private Button processButton = null;
	private Button resultButton = null;
	private ImageView resultStateImage = null;
	private ImageView mapsButton = null;
	private ImageView phoneButton = null;
	private ImageView cellButton = null;
	private ImageView emailButton = null;
	private ImageView webButton = null;
	/**
	 * Stays hidden unless both latitude and longitude are non-blank after the load.
	 */
	RelativeLayout navigationLayout;
	private TextView resultStateLabel = null;
	
	private ListView listView;
	private RelativeLayout processLayout;
	private RelativeLayout manageLayout;
	private RelativeLayout resultLayout;
	/**
	 * Created in onCreate. Its cursor is only replaced by the loader callbacks.
	 */
	private ContactHistoryAdapter listAdapter = null;

	/**
	 * The callbacks interface is raw, so the data arrives as Object and is cast to Cursor.
	 * changeCursor closes the previous cursor. A null result leaves the current rows in place.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Log.d("", TAG + " : onLoadFinished() method");
		Cursor cursor = (Cursor) data;
		if (listAdapter != null && cursor != null) {
	        listAdapter.changeCursor(cursor);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_form);
		Log.d("", TAG + " onCreate() method");

		// The extra is optional. Without it contactId stays "" and onStart turns that into "new".
		if (getIntent() != null && getIntent().getExtras() != null) {
			Log.d("", TAG + " has Intent extras");
			contactId = getIntent().getExtras().getString("id");
		}
		
		database = DatabaseHelper.getInstance(this, "paddy_order.db");
		helper = new OptionsManager(this);
		
		nameEdit = (EditText) findViewById(R.id.contact_name_edit);
		addressEdit = (EditText) findViewById(R.id.contact_address_edit);
		capEdit = (EditText) findViewById(R.id.contact_cap_edit);
		cityEdit = (EditText) findViewById(R.id.contact_city_edit);
		provinceEdit = (EditText) findViewById(R.id.contact_province_edit);
		phoneEdit = (EditText) findViewById(R.id.contact_phone_edit);
		cellEdit = (EditText) findViewById(R.id.contact_cell_edit);
		emailEdit = (EditText) findViewById(R.id.contact_email_edit);
		webEdit = (EditText) findViewById(R.id.contact_web_edit);
		originNoteEdit = (EditText) findViewById(R.id.contact_origin_note_edit);
		noteEdit = (EditText) findViewById(R.id.contact_note_edit);
		
		categorySpinner = (Spinner) findViewById(R.id.contact_category_spinner);
		typeSpinner = (Spinner) findViewById(R.id.contact_type_spinner);
		originSpinner = (Spinner) findViewById(R.id.contact_origin_spinner);
		navigationLayout = (RelativeLayout) findViewById(R.id.contact_navigation_layout);
		processLayout = (RelativeLayout) findViewById(R.id.contact_process_layout);
		manageLayout = (RelativeLayout) findViewById(R.id.contact_manage_layout);
		resultLayout = (RelativeLayout) findViewById(R.id.contact_result_layout);
		resultStateImage = (ImageView) findViewById(R.id.contact_result_state_image);
		mapsButton = (ImageView) findViewById(R.id.contact_maps_button);
		phoneButton = (ImageView) findViewById(R.id.contact_phone_button);
		cellButton = (ImageView) findViewById(R.id.contact_cell_button);
		emailButton = (ImageView) findViewById(R.id.contact_email_button);
		webButton = (ImageView) findViewById(R.id.contact_web_button);
		// All four contact actions and the navigation layout start hidden. onStart shows each one
		// only when its value is non-blank.
		navigationLayout.setVisibility(View.GONE);
		phoneButton.setVisibility(View.GONE);
		cellButton.setVisibility(View.GONE);
		emailButton.setVisibility(View.GONE);
		webButton.setVisibility(View.GONE);
		processButton = (Button) findViewById(R.id.processContactButton);
		finalizeButton = (Button) findViewById(R.id.contact_finalize_button);
		resultButton = (Button) findViewById(R.id.contact_result_button);
		resultStateLabel = (TextView) findViewById(R.id.contact_result_state_label);

		// ACTION_DIAL opens the dialer with the number already filled in and does not place the
		// call. queryIntentActivities checks first that some app can handle the intent, because
		// startActivity would throw ActivityNotFoundException if none could.
		phoneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", TAG + " : onClick() phoneContactImage method");
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + contactPhone));
				PackageManager packageManager = getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(
						intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					startActivity(intent);
				} else {
					DialogUtils.showAlert(ContactFormActivity.this, null, getResources().getString(R.string.warn_intent_call_label));
				}
			}
		});

		// Works the same way as the phone action, but dials the mobile number.
		cellButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", TAG + " : onClick() cellContactImage method");
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + contactCell));
				PackageManager packageManager = getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(
						intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					startActivity(intent);
				} else {
					DialogUtils.showAlert(ContactFormActivity.this, null, getResources().getString(R.string.warn_intent_call_label));
				}
			}
		});

        // Uri.fromParts builds the mailto URI so the address is encoded as the scheme-specific
        // part. The chooser lets the user pick a mail app when more than one matches.
        emailButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", TAG + " : onClick() emailContactImage method");
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", contactEmail, null));
				PackageManager packageManager = getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(
						intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					startActivity(Intent.createChooser(intent, getResources().getString(R.string.email_chooser_label)));
				} else {
					DialogUtils.showAlert(ContactFormActivity.this, null, getResources().getString(R.string.warn_intent_email_label));
				}
			}
		});

        webButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", TAG + " : onClick() webContactImage method");
				String url = new String(contactWeb);
				Intent intent = null;
				if (!url.startsWith("https://")
						&& !url.startsWith("http://")) {
					url = "http://" + url;
				}
				intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
				Log.d("", TAG + " : Uri = " + Uri.parse(url));
				PackageManager packageManager = getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(
						intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					startActivity(intent);
				} else {
					DialogUtils.showAlert(ContactFormActivity.this, null, getResources().getString(R.string.warn_intent_web_label));
				}
			}
		});

        mapsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
	    		// Maps is opened only when DialogUtils reports a connection. Otherwise the
	    		// warn_connection message is shown and no intent is built.
	    		boolean connected = DialogUtils.isConnected(ContactFormActivity.this);
	    		if (connected) {
	        		// Example: lat "45.1", lon "9.2", name "Rossi" gives
	        		// "geo:45.1,9.2?q=45.1,9.2(Rossi)&z=13".
	        		String uri = "geo" + ":" + (latitude) + "," + (longitude) +
	        				"?q=" + (latitude) + "," + (longitude) +
	        				"(" + (contactName) + ")&z=" + 13;
					// As with the other actions, the activity starts only if some app can resolve
					// the geo URI.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(
							intent,
							PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) {
						startActivity(intent);
					} else {
						DialogUtils.showAlert(ContactFormActivity.this, null, 
							getResources().getString(R.string.warn_intent_maps_label));
					}
	    		} else {
	    			Log.d("", TAG + " : No Internet connection");
		     		DialogUtils.showAlert(ContactFormActivity.this, null, 
		     				getResources().getString(R.string.warn_connection));
	    		}
	    			
			}
		});

        // The click only opens the confirmation in onProcessContactClick. Validation and saving
        // happen after the user confirms.
        processButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", TAG + " : onClick() processContactButton method");
				onProcessContactClick();
			}
		});
         
        // Operation 2 is finalize and operation 1 is an interim result. onComplete branches on
        // this number.
        finalizeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", TAG + " : onClick() finalizeContactButton method");
				// Operation 2 makes onComplete store both the state and the outcome chosen in the
				// dialog.
				onInsertResultClick(2);
			}
		});
         
        resultButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", TAG + " : onClick() resultContactButton method");
				// With operation 1, onComplete keeps the contact in state "E" and records only the
				// outcome.
				onInsertResultClick(1);
			}
		});
         
		// These are the framework list and empty ids. The empty text is shown while the history
		// adapter has no rows.
		listView = (ListView) findViewById(android.R.id.list);
		final TextView emptyText = (TextView) findViewById(android.R.id.empty);
		listAdapter = new ContactHistoryAdapter(this);
        listView.setEmptyView(emptyText);
        listView.setAdapter(listAdapter);

	} // onCreate() method

	/**
	 * Runs every time the activity becomes visible, so the stored row is read again and the edit
	 * texts are refilled from it each time.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		Log.d("", TAG + " onStart() method");
		
    	// get informations from database	
		final ProgressDialog waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getResources().getString(R.string.wait_label));
		waitDialog.setCancelable(false);
		// The wait dialog cannot be cancelled. It is dismissed at the end of the loading runnable
		// whether or not a row was found.
		waitDialog.show();
		processLayout.setVisibility(View.GONE);
		manageLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		// Clearing this flag means a reloaded "L" contact shows the process panel again.
		contactSaved = false;
		
		// onStart runs on the UI thread, and runOnUiThread runs the action at once when called
		// from that thread. So the row is loaded before the setSpinnerValue calls and refreshView
		// below.
		runOnUiThread(new Runnable() {
			
			public void run() {
			
				// An empty id is replaced by the literal "new". That value is passed to query 69,
				// to saveContact and to the loader.
				if (contactId == null || contactId.equalsIgnoreCase("")) {
					contactId = "new";
				}
				// Query 69 receives the id twice.
				String[] params = new String[] { contactId, contactId };
				Cursor cursor = database.runQuery(69, params);
				
				// If no row comes back, every contact field keeps its previous value (null on the
				// first load) and only a log line is written.
				if (cursor != null && cursor.getCount() > 0) {
					
			        cursor.moveToFirst();
			        contactName = cursor.getString(cursor.getColumnIndex("nome"));
			        Log.d("", TAG + " : contactNome = " + contactName);
					nameEdit.setText(contactName);
			        contactCategory = cursor.getString(cursor.getColumnIndex("categoria"));
			        Log.d("", TAG + " : contactCategoria = " + contactCategory);
			        contactType = cursor.getString(cursor.getColumnIndex("tipo"));
			        Log.d("", TAG + " : contactTipo = " + contactType);
					contactAddress = cursor.getString(cursor.getColumnIndex("indirizzo"));
					Log.d("", TAG + " : contactIndirizzo = " + contactAddress);
					addressEdit.setText(contactAddress);
					contactCap = cursor.getString(cursor.getColumnIndex("cap"));
					Log.d("", TAG + " : contactIndirizzo = " + contactCap);
					capEdit.setText(contactCap);
					contactCity = cursor.getString(cursor.getColumnIndex("citta"));
					Log.d("", TAG + " : contactCitta = " + contactCity);
					cityEdit.setText(contactCity);
					contactProvince = cursor.getString(cursor.getColumnIndex("prov"));
					Log.d("", TAG + " : contactProv = " + contactProvince);
					provinceEdit.setText(contactProvince);
					// telephone
					contactPhone = cursor.getString(cursor.getColumnIndex("telefono"));
					Log.d("", TAG + " : contactTelefono = " + contactPhone);
					phoneEdit.setText(contactPhone);
					// A value made only of spaces counts as blank after trim, so the call button
					// stays hidden for it.
					if (contactPhone == null || contactPhone.trim().equalsIgnoreCase("")) {
						// do nothing
					} else {
						phoneButton.setVisibility(View.VISIBLE);
					}
					// cell
					contactCell = cursor.getString(cursor.getColumnIndex("cellulare"));
					Log.d("", TAG + " : contactCellulare = " + contactCell);
					cellEdit.setText(contactCell);
					if (contactCell == null || contactCell.trim().equalsIgnoreCase("")) {
						// do nothing
					} else {
						cellButton.setVisibility(View.VISIBLE);
					}
					// email
			        contactEmail = cursor.getString(cursor.getColumnIndex("email"));
			        Log.d("", TAG + " : contactEmail = " + contactEmail);
					emailEdit.setText(contactEmail);
					if (contactEmail == null || contactEmail.trim().equalsIgnoreCase("")) {
						// do nothing
					} else {
						emailButton.setVisibility(View.VISIBLE);
					}
					// web
					contactWeb = cursor.getString(cursor.getColumnIndex("web"));
					Log.d("", TAG + " : contactWeb = " + contactWeb);
					webEdit.setText(contactWeb);
					if (contactWeb == null || contactWeb.trim().equalsIgnoreCase("")) {
						// do nothing
					} else {
						webButton.setVisibility(View.VISIBLE);
					}
					// origin
					contactOriginFrom = cursor.getString(cursor.getColumnIndex("appresoda"));
					Log.d("", TAG + " : contactAppresoDa = " + contactOriginFrom);
					contactOriginNote = cursor.getString(cursor.getColumnIndex("appresodanote"));
					Log.d("", TAG + " : contactAppresoDaNote = " + contactOriginNote);
					originNoteEdit.setText(contactOriginNote);
					// agent note
					contactAgentNote = cursor.getString(cursor.getColumnIndex("noteagente"));
					Log.d("", TAG + " : contactNoteAgente = " + contactAgentNote);
					noteEdit.setText(contactAgentNote);
					
				    contactState = cursor.getString(cursor.getColumnIndex("stato"));
			        Log.d("", TAG + " : contactStato = " + contactState);
					contactOutcome = cursor.getString(cursor.getColumnIndex("esito"));
			        Log.d("", TAG + " : contactEsito = " + contactOutcome);
					contactOutcomeInfo = cursor.getString(cursor.getColumnIndex("esitoinfo"));
			        Log.d("", TAG + " : contactEsitoInfo = " + contactOutcomeInfo);
					latitude = cursor.getString(cursor.getColumnIndex("lat"));
			        Log.d("", TAG + " : contactLat = " + latitude);
					longitude = cursor.getString(cursor.getColumnIndex("lon"));
			        Log.d("", TAG + " : contactLon = " + longitude);
					htmlFull = cursor.getString(cursor.getColumnIndex("htmlfull"));
			        Log.d("", TAG + " : contactHTMLfull = " + htmlFull);
					
					// Navigation needs both coordinates. If either is null or blank, the layout
					// stays hidden.
					if (latitude == null || latitude.trim().equalsIgnoreCase("") ||
							longitude == null || longitude.trim().equalsIgnoreCase("")) {
						// do nothing
					} else {
						navigationLayout.setVisibility(View.VISIBLE);
					}
					
					// Whichever branch is taken, supportInvalidateOptionsMenu makes
					// onPrepareOptionsMenu run again so the info item matches hasHtmlInfo.
					if (htmlFull == null || htmlFull.trim().equalsIgnoreCase("") || htmlFull.trim().equalsIgnoreCase("nd")) {
						hasHtmlInfo = false;
						supportInvalidateOptionsMenu();
					} else {
						hasHtmlInfo = true;
						supportInvalidateOptionsMenu();
					}
					
					// setting spinners
					String[] leftContactCategory = new String[] {"contatto_categoria"};
					// Each spinner list comes from query 70 with a single key. Rows display column
					// "descr", while the listeners read column "value".
					Cursor categoryCursor = database.runQuery(70, leftContactCategory);
					
					SimpleCursorAdapter categoryAdapter = new SimpleCursorAdapter(ContactFormActivity.this,
				            android.R.layout.simple_spinner_item,
				            categoryCursor,
				            new String[] { "descr" },
				            new int[] { android.R.id.text1 },
				            CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
					categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The old adapter is taken before the swap. Calling changeCursor(null) on it
					// afterwards closes its cursor, so repeated onStart calls do not leave earlier
					// list cursors open.
					CursorAdapter oldCategoryAdapter = (CursorAdapter) categorySpinner.getAdapter();
					categorySpinner.setAdapter(categoryAdapter);
					if (oldCategoryAdapter != null) oldCategoryAdapter.changeCursor(null);
					
					String[] leftContactType = new String[] {"contatto_tipo"};
					Cursor typeCursor = database.runQuery(70, leftContactType);

					SimpleCursorAdapter typeAdapter = new SimpleCursorAdapter(ContactFormActivity.this,
				            android.R.layout.simple_spinner_item,
				            typeCursor,
				            new String[] { "descr" },
				            new int[] { android.R.id.text1 },
				            CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
					typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					CursorAdapter oldTypeAdapter = (CursorAdapter) typeSpinner.getAdapter();
					typeSpinner.setAdapter(typeAdapter);
					if (oldTypeAdapter != null) oldTypeAdapter.changeCursor(null);
					
					String[] leftContactOrigin = new String[] {"contatto_appresoda"};
					Cursor originCursor = database.runQuery(70, leftContactOrigin);

					SimpleCursorAdapter originAdapter = new SimpleCursorAdapter(ContactFormActivity.this,
				            android.R.layout.simple_spinner_item,
				            originCursor,
				            new String[] { "descr" },
				            new int[] { android.R.id.text1 },
				            CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
					originAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					CursorAdapter oldOriginAdapter = (CursorAdapter) originSpinner.getAdapter();
					originSpinner.setAdapter(originAdapter);
					if (oldOriginAdapter != null) oldOriginAdapter.changeCursor(null);
					
		        } else {
					Log.d("", TAG + " Cursor is null or getCount = 0");
				}
				if (cursor != null) {
					// The row's values have already been copied into fields, so the main cursor
					// can be closed here. The spinner cursors stay open because their adapters use
					// them.
					cursor.close();
				}
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			}
    	});

		// These calls run after the synchronous load above, so they receive the codes just read
		// from the row, using column "value" to match.
		DialogUtils.setSpinnerValue(categorySpinner, "value", contactCategory);
		DialogUtils.setSpinnerValue(typeSpinner, "value", contactType);
		DialogUtils.setSpinnerValue(originSpinner, "value", contactOriginFrom);
		
		// spinners
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// The listeners are attached again on each onStart. Each one moves the adapter cursor
			// to the picked position and stores that row's "value" code, not the "descr" text
			// shown to the user.
			public void onItemSelected(AdapterView<?> adapterView, View selectedView,
					int position, long rowId) {
		    	Log.d("", TAG + " : categorySpinner onClick()");
		    	SimpleCursorAdapter adapter = (SimpleCursorAdapter) adapterView.getAdapter();
		    	Cursor cursor = adapter.getCursor();
		    	cursor.moveToPosition(position);
		    	contactCategory = cursor.getString(cursor.getColumnIndex("value"));
		        Log.d("", TAG + " : contactCategoria = " + contactCategory);
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				// DO NOTHING
			}
		});
		
		// Same pattern as the category spinner: the picked row's "value" becomes contactType.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> adapterView, View selectedView,
					int position, long rowId) {
		    	Log.d("", TAG + " : typeSpinner onClick()");
		    	SimpleCursorAdapter adapter = (SimpleCursorAdapter) adapterView.getAdapter();
		    	Cursor cursor = adapter.getCursor();
		    	cursor.moveToPosition(position);
		    	contactType = cursor.getString(cursor.getColumnIndex("value"));
		        Log.d("", TAG + " : contactTipo = " + contactType);
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				// DO NOTHING
			}
		});
		
		// Same pattern: the picked row's "value" becomes contactOriginFrom, which is saved as the
		// origin code.
		originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> adapterView, View selectedView,
					int position, long rowId) {
		    	Log.d("", TAG + " : originSpinner onClick()");
		    	SimpleCursorAdapter adapter = (SimpleCursorAdapter) adapterView.getAdapter();
		    	Cursor cursor = adapter.getCursor();
		    	cursor.moveToPosition(position);
		    	contactOriginFrom = cursor.getString(cursor.getColumnIndex("value"));
		        Log.d("", TAG + " : contactAppresoDa = " + contactOriginFrom);
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				// DO NOTHING
			}
		});
		
		// Called after loading so that the panels and state image match the stored state.
		refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("", TAG + " onResume() method");
		// restartLoader drops any existing loader 0 and builds a new one through onCreateLoader
		// with the current contactId, so the history reflects saves made since the last load.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	protected void onStop() {
		// SQLiteDatabase.releaseMemory asks SQLite to free memory it does not need while the
		// activity is not visible.
		Log.d("", TAG + " onStop() method");

		// memory settings
		SQLiteDatabase.releaseMemory();

		super.onStop();
	}

	/**
	 * Returns true when any one of name, address, cap, city or province is empty after trim, and
	 * in that case copies nothing. Only when all five are filled does it copy all eleven edit
	 * texts into the contact fields that the saves use. Example: address "  " returns true and
	 * keeps the old contactAddress. The spinner codes are not touched here.
	 */
	boolean checkEmptyFields() {
		Log.d("", TAG + " : emptyFields() method");
		boolean check = false;
	    if (TextUtils.isEmpty(nameEdit.getText().toString().trim()) ||
	    			TextUtils.isEmpty(addressEdit.getText().toString().trim()) ||
        				TextUtils.isEmpty(capEdit.getText().toString().trim()) ||
           					TextUtils.isEmpty(cityEdit.getText().toString().trim()) ||
           						TextUtils.isEmpty(provinceEdit.getText().toString().trim())) {
	    	check = true;
	    } else {
	        contactName = nameEdit.getText().toString().trim();
	        contactAddress = addressEdit.getText().toString().trim();
	        contactCap = capEdit.getText().toString().trim();
	        contactCity = cityEdit.getText().toString().trim();
	        contactProvince = provinceEdit.getText().toString().trim();
	        contactPhone = phoneEdit.getText().toString().trim();
	        contactCell = cellEdit.getText().toString().trim();
	        contactEmail = emailEdit.getText().toString().trim();
	        contactWeb = webEdit.getText().toString().trim();
	        contactOriginNote = originNoteEdit.getText().toString().trim();
	        contactAgentNote = noteEdit.getText().toString().trim();
		    Log.d("", TAG + " : contactStato = " + contactState);
		    Log.d("", TAG + " : contactEsito = " + contactOutcome);
	    }
		return check;
	} // checkEmptyFields() method
	
	/**
	 * Picks the state image, with one drawable each for L, E and N and a shared one for any other
	 * code. It then shows exactly one panel: L not yet saved shows process, L saved or E shows
	 * manage, and anything else shows result. Example: state "C" gives the state3 image, the
	 * result panel and the closed label.
	 */
	final void refreshView() {
		Log.d("", TAG + " setVisibility() method");
		
	    if (contactState.equalsIgnoreCase("L")) {
	    	resultStateImage.setImageDrawable(getResources().getDrawable(R.drawable.state0_contact_image));
        } else if (contactState.equalsIgnoreCase("E")) {
	    	resultStateImage.setImageDrawable(getResources().getDrawable(R.drawable.state1_contact_image));
        } else if (contactState.equalsIgnoreCase("N")) {
	    	resultStateImage.setImageDrawable(getResources().getDrawable(R.drawable.state2_contact_image));
        } else {
	    	resultStateImage.setImageDrawable(getResources().getDrawable(R.drawable.state3_contact_image));
	    }

	    if (contactState.equalsIgnoreCase("L") && !contactSaved) {	// elaborate Lead
			processLayout.setVisibility(View.VISIBLE);
			manageLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
	    }
	    
	    if ((contactState.equalsIgnoreCase("L") && contactSaved) ||
				contactState.equalsIgnoreCase("E")) {	// manage Lead
			processLayout.setVisibility(View.GONE);
			manageLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
	    }
	    
	    if (!contactState.equalsIgnoreCase("L") &&
				!contactState.equalsIgnoreCase("E")) {	// completed Lead
			processLayout.setVisibility(View.GONE);
			manageLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			// Only N, C and F set the label. Any other completed code leaves the label's earlier
			// text.
			if (contactState.equalsIgnoreCase("N")) {
				resultStateLabel.setText(getResources().getString(R.string.contact_result_not_interested_label));
			}
			if (contactState.equalsIgnoreCase("C")) {
				resultStateLabel.setText(getResources().getString(R.string.contact_result_closed_label));
			}
			if (contactState.equalsIgnoreCase("F")) {
				resultStateLabel.setText(getResources().getString(R.string.contact_result_follow_up_label));
			}
			
	    }
	    
		listAdapter.notifyDataSetChanged();
		// Reloads the history so entries written by the save that just happened appear.
		getSupportLoaderManager().restartLoader(0, null, this);
	}
	
	/**
	 * Asks for confirmation first. On yes it validates, then saves the contact as state "E" with
	 * outcome "Prospect in elab." and a last argument of "1".
	 */
	void onProcessContactClick() {
    	Log.d("", TAG + " : OnProcessContactClick() method");
    	final Activity activity = this;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(R.string.warn_title);
        dialog.setMessage(R.string.contact_process_warn_label);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int which)
            {
            	Log.d("", TAG + " : processContact() positive onClick()");
            	
            	// Validation runs after the user has confirmed, so missing required fields show
            	// their warning only after yes.
            	if (!checkEmptyFields()) {
					// save contact
					ProgressDialog waitProcess = new ProgressDialog(activity);
					waitProcess.setMessage(getResources().getString(R.string.wait_label));
					waitProcess.show();
					boolean processResult = database.saveContact(
			    			contactId, "E",	// processing
					    	contactName, contactCategory, contactType, 
							contactAddress, contactCap, contactCity, contactProvince,
							contactEmail, contactWeb, contactPhone, contactCell, 
							"Prospect in elab.", "", 	// prospect in elaboration
							contactOriginFrom,	contactOriginNote, contactAgentNote,
							latitude, longitude, "1");
					if (waitProcess.isShowing())
						waitProcess.dismiss();
            	
					if (processResult) {
						// These values mirror what was just saved, so refreshView can show the
						// manage panel without reading the row again.
						contactSaved = true;
						contactState = "E";
						contactOutcome = "Prospect in elab.";
						contactOutcomeInfo = "";
						refreshView();
	        		} else {
			     		// A failed save leaves contactState and the panels unchanged.
			     		DialogUtils.showAlert(activity, null, 
			     				getResources().getString(R.string.contact_process_save_warn_label));
	        		}
            	} else {
		     		DialogUtils.showAlert(activity, null, 
		      				getResources().getString(R.string.contact_empty_fields_label));
            	}
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int which)
            {
            	Log.d("", TAG + " : processContact() negative onClick()");
            	d.dismiss();
            	return;
            }
        });
        dialog.show();
	} // onProcessContactClick() method
	
	/**
	 * Opens ContactResultDialog with the operation number. The save itself happens later in
	 * onComplete.
	 */
	private void onInsertResultClick(final int operation) {
		Log.d("", TAG + " : onInsertResultClick() method");

		// Besides validating, this copies the edit texts into the fields that onComplete will
		// save, so later edits are not included in that save.
		if (!checkEmptyFields()) {
			final ProgressDialog waitElaborate = new ProgressDialog(this);
			waitElaborate.setMessage(getResources().getString(R.string.wait_label));
			waitElaborate.show();
			
			runOnUiThread(new Runnable() {
				public void run() {
					ContactResultDialog resultDialog = null;
					Bundle bundle = new Bundle();
					// crea nuovo Status Dialog con procedura di salvataggio
					resultDialog = new ContactResultDialog();
					// The operation number is passed to the dialog in the arguments bundle under
					// "contact_operation".
					bundle.putInt("contact_operation", operation);
					resultDialog.setArguments(bundle);
					resultDialog.show(getSupportFragmentManager(), "fragment_insert_result_dialog");
					if (waitElaborate.isShowing())
						waitElaborate.dismiss();
				}
			});
    	} else {
     		DialogUtils.showAlert(ContactFormActivity.this, null, 
    				getResources().getString(R.string.contact_empty_fields_label));
    	}
	} // onInsertResultClick() method
	
	/**
	 * Operation 2 saves the dialog's state and outcome as they are. Any other operation keeps the
	 * state at "E" and stores the dialog's state argument as the outcome, without using the
	 * outcome parameter. Example: operation 1 with state s and outcome o saves state E and outcome
	 * s; operation 2 saves state s and outcome o.
	 */
	@Override
	public boolean onComplete(final int operation, final String state, final String outcome, final String outcomeInfo) {

		runOnUiThread(new Runnable() {			
			public void run() {
				if (operation != 2) {
					contactState = "E";
					contactOutcome = state;
					contactOutcomeInfo = outcomeInfo;
					saveSucceeded = database.saveContact(
			    			contactId, contactState,
					    	contactName, contactCategory, contactType, 
							contactAddress, contactCap, contactCity, contactProvince,
							contactEmail, contactWeb, contactPhone, contactCell, 
							contactOutcome, contactOutcomeInfo, 
							contactOriginFrom, contactOriginNote, contactAgentNote,
							latitude, longitude,
							"1");
				} else {
					contactState = state;
					contactOutcome = outcome;
					contactOutcomeInfo = outcomeInfo;
					saveSucceeded = database.saveContact(
			    			contactId, contactState,
					    	contactName, contactCategory, contactType, 
							contactAddress, contactCap, contactCity, contactProvince,
							contactEmail, contactWeb, contactPhone, contactCell, 
							contactOutcome, contactOutcomeInfo, 
							contactOriginFrom, contactOriginNote, contactAgentNote,
							latitude, longitude,
							"1");
				}
				// Redraws the panels for the new state and restarts the history loader.
				refreshView();
			}
		});
	
		// When this is called on the UI thread, the runnable has already run, so the value is the
		// result of this save.
		return saveSucceeded;
	} // onComplete() method

	/**
	 * The loader id is not checked. The query text comes from Decryptor.decryptString, and
	 * QueryCursorLoader runs it on the shared database with contactId bound twice.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Log.d("", TAG + " : onCreateLoader() method");
		String[] params = new String[] { contactId, contactId };
		return new QueryCursorLoader(ContactFormActivity.this, database, 
				Decryptor.decryptString(this, "iua1FagnKeuNm/AohZHKo6lqSz51XmTAyRRBl2Wi+BK3p1rSPCpvdDMD5m/Hk2mTYwnaVUgkmygxkJ0WP7h+7MVfiJxMqHlgtritty4MOO7+JcfMCEI8aEzJGTDJvhUzLePovZxghLFeD/REx6yZQbO0vJsjfsE83ORw5Kclr2bjErFHmd5bNri15z3a+NXl8+norOTPYkYRIKOH/plqPrNuL52qrvttYfhnHe86/C7fju7TPF/pI1vsbmgVmmoeTTesCIpXFhgf9+lYLn5sa/9G2eGb/loKDEi20C2DYFuMSQ+Z7es4+tKqaiQzk0sYsjUcv6c2y9sKKC8XtE/XadIvIXyNC586KCKkkgUfHtMw1P0NHD7EjDKZOWquvijZzq44rL2qeU/ykHXD7WVqu6+N6DsGj3VRXm+L8eS0TkY="), params);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		Log.d("", TAG + " : onLoaderReset() method");
		if (listAdapter != null) {
			// Detaching the cursor here stops the adapter from using a cursor the loader is about
			// to release.
			listAdapter.changeCursor(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contact_form, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem infoItem = menu.findItem(R.id.menu_info_contact_form);
		// Visibility follows hasHtmlInfo, which onStart sets before it invalidates the menu.
		infoItem.setVisible(hasHtmlInfo);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean isSelected;

		// Passes the stored HTML under "htmlfull" and shows the dialog through the framework
		// fragment manager, not the support one.
		if (id == R.id.menu_info_contact_form) {
			Log.d("", TAG + " : onInfoContactClick() method");
			Bundle bundle = new Bundle();
			InfoHtmlDialogFragment dialog = new InfoHtmlDialogFragment();
			bundle.putString("htmlfull", htmlFull);
			dialog.setArguments(bundle);
			dialog.show(getFragmentManager(), "fragment_dialog_info");
			isSelected = true;
		} else if (id == R.id.menu_close_contact_form) {
			finish();
			isSelected = true;
		} else if (id == R.id.menu_save_contact_form) {
			Log.d("", TAG + " : onSaveContactClick() method");
			leadSaved = false;
			if (contactState.equalsIgnoreCase("N") ||
					contactState.equalsIgnoreCase("C") ||
						contactState.equalsIgnoreCase("F")
					) {
			    AlertDialog.Builder dialog;
			    dialog = new AlertDialog.Builder(this);
		        dialog.setIcon(android.R.drawable.ic_dialog_alert);
		        dialog.setTitle(R.string.warn_title);
		    	dialog.setMessage(R.string.contact_process_modify_warn_label);
		    	dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface d, int which)
		            {
		            	Log.d("", TAG + " : saveContact() Contact elaboration not allowed onClick()");
		            	d.dismiss();
		            	return;
		            }
		        });
		        dialog.show();
			} else {
				if (!checkEmptyFields()) {
					runOnUiThread(new Runnable() {
		    			
		    			public void run() {

							// This uses the state held in memory, which may already have been
							// changed by the process button or onComplete during this visit.
							if (!contactState.equalsIgnoreCase("L")) {
								// save contact
								ProgressDialog waitProcess = new ProgressDialog(ContactFormActivity.this);
								waitProcess.setMessage(getResources().getString(R.string.wait_label));
								waitProcess.show();
								// Keeps the current state and outcome. The last argument here is
								// "0", whereas the saves that change the state pass "1".
								leadSaved = database.saveContact(
						    			contactId, contactState,
								    	contactName, contactCategory, contactType, 
										contactAddress, contactCap, contactCity, contactProvince,
										contactEmail, contactWeb, contactPhone, contactCell, 
										contactOutcome, contactOutcomeInfo, 
										contactOriginFrom, contactOriginNote, contactAgentNote,
										latitude, longitude,
										"0");
								if (waitProcess.isShowing()) {
									waitProcess.dismiss();
								}
								if (leadSaved) {
									finish();
				        		} else {
						     		DialogUtils.showAlert(ContactFormActivity.this, null, 
						     				getResources().getString(R.string.contact_process_save_warn_label));
				        		}
							} else {
								// processing Lead
						    	AlertDialog.Builder dialog;
						    	dialog = new AlertDialog.Builder(ContactFormActivity.this);
					            dialog.setIcon(android.R.drawable.ic_dialog_alert);
					            dialog.setTitle(R.string.warn_title);
					        	dialog.setMessage(R.string.contact_process_warn_label);
					        	dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					            {
					                public void onClick(DialogInterface d, int which)
					                {
					                	Log.d("", TAG + " : saveContact() Lead elaboration positive onClick()");
					                	// save contact
										ProgressDialog waitProcess = new ProgressDialog(ContactFormActivity.this);
										waitProcess.setMessage(getResources().getString(R.string.wait_label));
										waitProcess.show();
										// Mirrors the process button's save as "E", but ends by
										// closing the form on success instead of refreshing the
										// panels.
										boolean saveResult = database.saveContact(
								    			contactId, "E",	// processing
										    	contactName, contactCategory, contactType, 
												contactAddress, contactCap, contactCity, contactProvince,
												contactEmail, contactWeb, contactPhone, contactCell, 
												"Prospect in elab.", "", 	// prospect in elaboration
												contactOriginFrom,	contactOriginNote, contactAgentNote,
												latitude, longitude, "1");
										if (waitProcess.isShowing()) {
											waitProcess.dismiss();
										}
										if (saveResult) {
											finish();
						        		} else {
								     		DialogUtils.showAlert(ContactFormActivity.this, null, 
								     				getResources().getString(R.string.contact_process_save_warn_label));
						        		}
					                }
					            });
					            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					            {
					                public void onClick(DialogInterface d, int which)
					                {
					                	Log.d("", TAG + " : saveContact() Lead elaboration negative onClick()");
					                	d.dismiss();
					                	return;
					                }
					            });
					            dialog.show();
							}
		    			}
		    		});
				} else {
		     		DialogUtils.showAlert(this, null, 
		      				getResources().getString(R.string.contact_empty_fields_label));
				}
			}
			// The item counts as handled even when only a warning or confirmation was shown.
			isSelected = true;
		} else {
			// Items this form does not handle go to the default handling.
			isSelected = super.onOptionsItemSelected(item);
		}
		
		return isSelected;
	}
	
}
