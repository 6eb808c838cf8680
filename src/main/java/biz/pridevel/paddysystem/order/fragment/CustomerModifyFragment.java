/*
 * Shows and edits one customer record, chosen by a client id and a destination id passed in the
 * fragment arguments. setArguments stores the two ids, and onCreateView binds the widgets and the
 * birth-date picker. onActivityCreated opens the order database and the options store, and onStart
 * then runs updateInfoTask, which fills every widget from query 75. The two lifecycle steps must
 * keep that order, because the task needs orderDatabase. The save menu item asks for confirmation
 * and then calls updateCustomer, which normalises each field, writes them all through query 76 and
 * closes the activity when the write succeeds.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.fragment.DatePickerFragment;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.util.Calendar;

public class CustomerModifyFragment extends Fragment {

	/**
	 * Log tag used by every Log call in this class, taken from the class's simple name.
	 */
	public static final String	TAG	= CustomerModifyFragment.class.getSimpleName();

	/**
	 * Created in onActivityCreated and read there only once, to decide whether the privacy block
	 * is shown.
	 */
	private OptionsManager				configStore;
	/**
	 * Obtained in onActivityCreated, which runs before onStart, so it is already set when
	 * updateInfoTask, updateUiTask or updateCustomer use it.
	 */
	private DatabaseHelper				orderDatabase;

	/**
	 * Option value that only controls whether privacyLayout is visible; missing, empty or "nd"
	 * hides it.
	 */
	private String privacyDoc;

	/**
	 * Set only in setArguments. Both ids are bound into queries 75 and 76 and forwarded unchanged
	 * to the signing dialog.
	 */
	String	clientId;
	String	destinationId;

	private EditText	ragioneSocialeEdit;
	private EditText	zonaGeoEdit;
	private EditText	partitaIvaEdit;
	private EditText	codiceFiscaleEdit;

	private EditText	bankEdit;
	private EditText	ibanEdit;

	private EditText	billAddressEdit;
	private EditText	billCityEdit;
	private EditText	billProvinceEdit;
	private EditText	billCapEdit;

	private EditText	destAddressEdit;
	private EditText	destCityEdit;
	private EditText	destProvinceEdit;
	private EditText	destCapEdit;
	private EditText	destPhoneEdit;
	private EditText	destMailEdit;
	private EditText	destWebEdit;
	private EditText	destPhone2Edit;
	private EditText	destFaxEdit;
	private EditText	destFax2Edit;
	private EditText	destCellEdit;
	private EditText	destCell2Edit;
	private EditText	destMail2Edit;

	private EditText	refNameEdit;
	/**
	 * The birth date lives in a TextView, not an EditText, so it changes only through the date
	 * picker or a database load. Its text is parsed back as day/month/year.
	 */
	private TextView	refBornDateLabel;
	private EditText	refBornEdit;
	private EditText	refAddressEdit;
	private EditText	refCityEdit;
	private EditText	refProvinceEdit;
	private EditText	refCapEdit;
	private EditText	refPhoneEdit;
	private EditText	refMailEdit;
	private EditText	refFaxEdit;
	private EditText	refCellEdit;
	private EditText	refNoteEdit;

	private TextView	privacyLabel;
	/**
	 * Last privacy value read by either update task. It starts empty and drives the colour and
	 * click action of privacyLabel.
	 */
	private String		privacy	= "";

	private RelativeLayout privacyLayout;

	@Override
	public void setArguments(Bundle arguments) {
		super.setArguments(arguments);
		clientId = arguments.getString("cliente_id");
		destinationId = arguments.getString("destinazione_id");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, and the save and close items
		// would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_customer_modify, container, false);

		// Only looked up here; its visibility is set later in onActivityCreated, once the options
		// store exists.
		privacyLayout = (RelativeLayout) view.findViewById(R.id.customer_modify_privacy_layout);
		
		privacyLabel = (TextView) view.findViewById(R.id.customer_modify_privacy_label);

		ragioneSocialeEdit = (EditText) view.findViewById(R.id.customer_modify_ragso_edit);
		zonaGeoEdit = (EditText) view.findViewById(R.id.customer_modify_zonageo_edit);
		partitaIvaEdit = (EditText) view.findViewById(R.id.customer_modify_piva_edit);
		codiceFiscaleEdit = (EditText) view.findViewById(R.id.customer_modify_codfisc_edit);

		billAddressEdit = (EditText) view.findViewById(R.id.customer_modify_fatt_address_edit);
		billCityEdit = (EditText) view.findViewById(R.id.customer_modify_fatt_city_edit);
		billProvinceEdit = (EditText) view.findViewById(R.id.customer_modify_fatt_province_edit);
		billCapEdit = (EditText) view.findViewById(R.id.customer_modify_fatt_cap_edit);

		bankEdit = (EditText) view.findViewById(R.id.customer_modify_bank_edit);
		ibanEdit = (EditText) view.findViewById(R.id.customer_modify_iban_edit);

		destAddressEdit = (EditText) view.findViewById(R.id.customer_modify_dest_address_edit);
		destCityEdit = (EditText) view.findViewById(R.id.customer_modify_dest_city_edit);
		destProvinceEdit = (EditText) view.findViewById(R.id.customer_modify_dest_province_edit);
		destCapEdit = (EditText) view.findViewById(R.id.customer_modify_dest_cap_edit);
		destPhoneEdit = (EditText) view.findViewById(R.id.customer_modify_dest_phone_edit);
		destMailEdit = (EditText) view.findViewById(R.id.customer_modify_dest_mail_edit);
		destWebEdit = (EditText) view.findViewById(R.id.customer_modify_dest_web_edit);
		destPhone2Edit = (EditText) view.findViewById(R.id.customer_modify_dest_phone2_edit);
		destFaxEdit = (EditText) view.findViewById(R.id.customer_modify_dest_fax_edit);
		destFax2Edit = (EditText) view.findViewById(R.id.customer_modify_dest_fax2_edit);
		destCellEdit = (EditText) view.findViewById(R.id.customer_modify_dest_cell_edit);
		destCell2Edit = (EditText) view.findViewById(R.id.customer_modify_dest_cell2_edit);
		destMail2Edit = (EditText) view.findViewById(R.id.customer_modify_dest_mail2_edit);

		refNameEdit = (EditText) view.findViewById(R.id.customer_modify_ref_name_edit);
		refBornDateLabel = (TextView) view.findViewById(R.id.customer_modify_ref_born_date_label);
		refBornEdit = (EditText) view.findViewById(R.id.customer_modify_ref_born_edit);
		refAddressEdit = (EditText) view.findViewById(R.id.customer_modify_ref_address_edit);
		refCityEdit = (EditText) view.findViewById(R.id.customer_modify_ref_city_edit);
		refProvinceEdit = (EditText) view.findViewById(R.id.customer_modify_ref_province_edit);
		refCapEdit = (EditText) view.findViewById(R.id.customer_modify_ref_cap_edit);
		refPhoneEdit = (EditText) view.findViewById(R.id.customer_modify_ref_phone_edit);
		refMailEdit = (EditText) view.findViewById(R.id.customer_modify_ref_mail_edit);
		refFaxEdit = (EditText) view.findViewById(R.id.customer_modify_ref_fax_edit);
		refCellEdit = (EditText) view.findViewById(R.id.customer_modify_ref_cell_edit);
		refNoteEdit = (EditText) view.findViewById(R.id.customer_modify_ref_note_edit);

		// Tapping the birth-date label opens a DatePickerFragment seeded with the label's current
		// date, or with today when no usable date is shown.
		refBornDateLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, " : onRefDataClick() method");
				DatePickerFragment datePickerFragment = new DatePickerFragment();

				Calendar calendar = Calendar.getInstance();
				Bundle arguments = new Bundle();
				// The label holds the date as day/month/year
				String dateString = refBornDateLabel.getText().toString().trim();
				// An empty label or "nd" (any case) seeds the picker with the current date.
				if (dateString == null || dateString.equalsIgnoreCase("") || dateString.equalsIgnoreCase("nd")) {
					arguments.putInt("year", calendar.get(Calendar.YEAR));
					arguments.putInt("month", calendar.get(Calendar.MONTH));
					arguments.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
				} else {
					// For a label of "05/03/1980" the split gives year 1980, month 2 (Calendar
					// months start at zero, hence the minus one) and day 5. The label must hold
					// three slash-separated integers here, or parsing throws.
					String[] dateArray = dateString.split("/");
					arguments.putInt("year", Integer.valueOf(dateArray[2]));
					arguments.putInt("month", Integer.valueOf(dateArray[1]) - 1);
					arguments.putInt("day", Integer.valueOf(dateArray[0]));

				}
				datePickerFragment.setArguments(arguments);
				// Hands the picker this fragment's listener, so the chosen date comes back to
				// onDateSet below and not to the picker.
				datePickerFragment.dateSetListener = dateSetListener;

				// Shown through the activity's framework FragmentManager under the tag
				// "fragment_date_picker".
				datePickerFragment.show(getActivity().getFragmentManager(), "fragment_date_picker");
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, " onActivityCreated() method");
		// Database helper for the "paddy_order.db" file. Every later query in this class goes
		// through it.
		orderDatabase = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");

		configStore = new OptionsManager(getActivity());
		
		// The layout is hidden when the option is null, empty or "nd", and shown for any other
		// value.
		privacyDoc = configStore.getOption("3002_PRIVACYDOC");
		if(privacyDoc == null || privacyDoc.equalsIgnoreCase("") || privacyDoc.equalsIgnoreCase("nd")) {
			privacyLayout.setVisibility(View.GONE);
		} else {
			privacyLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, " onStart() method");
		// onStart already runs on the UI thread, so runOnUiThread executes the task at once. Each
		// start therefore reloads the row and replaces whatever the widgets currently show.
		getActivity().runOnUiThread(updateInfoTask);		
	}

	@Override
	public void onStop() {
		Log.i(TAG, " onStop() method");
		// Asks SQLite to free memory it does not need while the screen is not visible.
		SQLiteDatabase.releaseMemory();
		super.onStop();
	}

	/**
	 * Loads the first row of query 75 for the current client and destination. It sets the privacy
	 * label and the text of every widget, and enables the eight billing and identity fields whose
	 * stored value is "nd".
	 */
	final Runnable	updateInfoTask	= new Runnable() {

										@Override
										public void run() {
											Log.i(TAG, " updateInfo() method");

											// Argument order is client id first, destination id
											// second, matching query 75's placeholders.
											String[] selectionArgs = new String[] { clientId, destinationId };

											Log.i(TAG, " : clienteId = " + clientId);
											Log.i(TAG, " : clienteIdDestinazione = " + destinationId);

											Cursor cursor = orderDatabase.runQuery(75, selectionArgs);

											try {
											// A null cursor or an empty result leaves every widget
											// as it was.
											if (cursor != null && cursor.getCount() > 0) {
												cursor.moveToFirst();

												privacy = cursor.getString(cursor.getColumnIndex("privacy"));
												Log.i(TAG, " : Privacy = " + privacy);
												// A null, empty or "nd" privacy value shows the red
												// "missing" text and makes the label open the
												// signing dialog. Any other value shows the black
												// text and removes the click action, so a reload
												// after signing disables the tap.
												if (privacy == null || privacy.equalsIgnoreCase("") || privacy.equalsIgnoreCase("nd")) {
													privacyLabel.setText(getActivity().getResources().getString(R.string.customer_modify_privacy_missing_label));
													privacyLabel.setTextColor(getActivity().getResources().getColor(R.color.puddy_red));
													privacyLabel.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															Log.i(TAG, " privacy label onClick()");
															Bundle arguments = new Bundle();
															ModuleSignDialogFragment dialogFragment = new ModuleSignDialogFragment();

															// The signing dialog receives the same two ids under
															// the same keys this fragment was given.
															arguments.putString("cliente_id", clientId);
															arguments.putString("destinazione_id", destinationId);

															dialogFragment.setArguments(arguments);
															dialogFragment.show(getActivity().getFragmentManager(), "fragment_dialog_sign");
														}
													});

												} else {
													privacyLabel.setText(getActivity().getResources().getString(R.string.customer_modify_privacy_label));
													privacyLabel.setTextColor(getActivity().getResources().getColor(R.color.puddy_black));
													privacyLabel.setOnClickListener(null);
												}

												// Mandatory fields stored as "nd" become editable
												String ragso = cursor.getString(cursor.getColumnIndex("ragso"));
												Log.i(TAG, " : Ragione Sociale = " + ragso);
												ragioneSocialeEdit.setText(ragso);
												if (ragso.equalsIgnoreCase("nd")) {
													ragioneSocialeEdit.setEnabled(true);
													ragioneSocialeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													ragioneSocialeEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												String zonaGeo = cursor.getString(cursor.getColumnIndex("zonageo"));
												Log.i(TAG, " : Zona Geo = " + zonaGeo);
												zonaGeoEdit.setText(zonaGeo);
												if (zonaGeo.equalsIgnoreCase("nd")) {
													zonaGeoEdit.setEnabled(true);
													zonaGeoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													zonaGeoEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												String piva = cursor.getString(cursor.getColumnIndex("piva"));
												Log.i(TAG, " : Partita Iva = " + piva);
												partitaIvaEdit.setText(piva);
												if (piva.equalsIgnoreCase("nd")) {
													partitaIvaEdit.setEnabled(true);
													partitaIvaEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													partitaIvaEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												String cf = cursor.getString(cursor.getColumnIndex("cf"));
												Log.i(TAG, " : Codice Fiscale = " + cf);
												codiceFiscaleEdit.setText(cf);
												if (cf.equalsIgnoreCase("nd")) {
													codiceFiscaleEdit.setEnabled(true);
													codiceFiscaleEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													codiceFiscaleEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												String billAddress = cursor.getString(cursor.getColumnIndex("indirizzofat"));
												Log.i(TAG, " : Indirizzo Fatturazione = " + billAddress);
												billAddressEdit.setText(billAddress);
												if (billAddress.equalsIgnoreCase("nd")) {
													billAddressEdit.setEnabled(true);
													billAddressEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													billAddressEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												String billCity = cursor.getString(cursor.getColumnIndex("cittafat"));
												Log.i(TAG, " : Città Fatturazione = " + billCity);
												billCityEdit.setText(billCity);
												if (billCity.equalsIgnoreCase("nd")) {
													billCityEdit.setEnabled(true);
													billCityEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													billCityEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												String billCap = cursor.getString(cursor.getColumnIndex("capfat"));
												Log.i(TAG, " : CAP Fatturazione = " + billCap);
												billCapEdit.setText(billCap);
												if (billCap.equalsIgnoreCase("nd")) {
													billCapEdit.setEnabled(true);
													billCapEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													billCapEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												String billProvince = cursor.getString(cursor.getColumnIndex("provinciafat"));
												Log.i(TAG, " : Province Fatturazione = " + billProvince);
												billProvinceEdit.setText(billProvince);
												if (billProvince.equalsIgnoreCase("nd")) {
													billProvinceEdit.setEnabled(true);
													billProvinceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
													billProvinceEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text));
												}

												// From bank onward the values are copied into the
												// widgets with no "nd" check and no change to their
												// editable state.
												String bank = cursor.getString(cursor.getColumnIndex("banca"));
												Log.i(TAG, " : Banca Fatturazione = " + bank);
												bankEdit.setText(bank);

												String iban = cursor.getString(cursor.getColumnIndex("iban"));
												Log.i(TAG, " : IBAN Fatturazione = " + iban);
												ibanEdit.setText(iban);

												String destAddress = cursor.getString(cursor.getColumnIndex("indirizzo"));
												Log.i(TAG, " : Indirizzo Destinazione = " + destAddress);
												destAddressEdit.setText(destAddress);

												String destCity = cursor.getString(cursor.getColumnIndex("citta"));
												Log.i(TAG, " : Città Destinazione = " + destCity);
												destCityEdit.setText(destCity);

												String destProvince = cursor.getString(cursor.getColumnIndex("provincia"));
												Log.i(TAG, " : Provincia Destinazione = " + destProvince);
												destProvinceEdit.setText(destProvince);

												String destCap = cursor.getString(cursor.getColumnIndex("cap"));
												Log.i(TAG, " : CAP Destinazione = " + destCap);
												destCapEdit.setText(destCap);

												String destPhone = cursor.getString(cursor.getColumnIndex("tel"));
												Log.i(TAG, " : Telefono Destinazione = " + destPhone);
												destPhoneEdit.setText(destPhone);

												String destMail = cursor.getString(cursor.getColumnIndex("mail"));
												Log.i(TAG, " : Mail Destinazione = " + destMail);
												destMailEdit.setText(destMail);

												String destWeb = cursor.getString(cursor.getColumnIndex("web"));
												Log.i(TAG, " : Web Destinazione = " + destWeb);
												destWebEdit.setText(destWeb);

												String destPhone2 = cursor.getString(cursor.getColumnIndex("tel2"));
												Log.i(TAG, " : Telefono 2 Destinazione = " + destPhone2);
												destPhone2Edit.setText(destPhone2);

												String destFax = cursor.getString(cursor.getColumnIndex("fax1"));
												Log.i(TAG, " : Fax Destinazione = " + destFax);
												destFaxEdit.setText(destFax);

												String destFax2 = cursor.getString(cursor.getColumnIndex("fax2"));
												Log.i(TAG, " : Fax 2 Destinazione = " + destFax2);
												destFax2Edit.setText(destFax2);

												String destCell = cursor.getString(cursor.getColumnIndex("cell1"));
												Log.i(TAG, " : Cellulare Destinazione = " + destCell);
												destCellEdit.setText(destCell);

												String destCell2 = cursor.getString(cursor.getColumnIndex("cell2"));
												Log.i(TAG, " : Cellulare 2 Destinazione = " + destCell2);
												destCell2Edit.setText(destCell2);

												String destMail2 = cursor.getString(cursor.getColumnIndex("mail2"));
												Log.i(TAG, " : Mail 2 Destinazione = " + destMail2);
												destMail2Edit.setText(destMail2);

												String refName = cursor.getString(cursor.getColumnIndex("nomecognomerefer"));
												Log.i(TAG, " : Nome Referente = " + refName);
												refNameEdit.setText(refName);

												String refBornDate = cursor.getString(cursor.getColumnIndex("datanascitarefer"));
												Log.i(TAG, " : Data di Nascita Referente = " + refBornDate);
												// The stored birth date goes straight into the
												// label, so it must already be in the day/month/year
												// slash form that the label's click handler parses.
												refBornDateLabel.setText(refBornDate);

												String refBorn = cursor.getString(cursor.getColumnIndex("luogonascitarefer"));
												Log.i(TAG, " : Luogo di Nascita Referente = " + refBorn);
												refBornEdit.setText(refBorn);

												String refAddress = cursor.getString(cursor.getColumnIndex("indirizzoresidenzarefer"));
												Log.i(TAG, " : Indirizzo Referente = " + refAddress);
												refAddressEdit.setText(refAddress);

												String refCity = cursor.getString(cursor.getColumnIndex("cittarefer"));
												Log.i(TAG, " : Città Referente = " + refCity);
												refCityEdit.setText(refCity);

												String refProvince = cursor.getString(cursor.getColumnIndex("provinciarefer"));
												Log.i(TAG, " : Provincia Referente = " + refProvince);
												refProvinceEdit.setText(refProvince);

												String refCap = cursor.getString(cursor.getColumnIndex("caprefer"));
												Log.i(TAG, " : CAP Referente = " + refCap);
												refCapEdit.setText(refCap);

												String refPhone = cursor.getString(cursor.getColumnIndex("telrefer"));
												Log.i(TAG, " : Telefono Referente = " + refPhone);
												refPhoneEdit.setText(refPhone);

												String refMail = cursor.getString(cursor.getColumnIndex("emailrefer"));
												Log.i(TAG, " : Mail Referente = " + refMail);
												refMailEdit.setText(refMail);

												String refFax = cursor.getString(cursor.getColumnIndex("faxrefer"));
												Log.i(TAG, " : Fax Referente = " + refFax);
												refFaxEdit.setText(refFax);

												String refCell = cursor.getString(cursor.getColumnIndex("cellrefer"));
												Log.i(TAG, " : Cellulare Referente = " + refCell);
												refCellEdit.setText(refCell);

												String refNote = cursor.getString(cursor.getColumnIndex("note"));
												Log.i(TAG, " : Note Referente = " + refNote);
												refNoteEdit.setText(refNote);

												cursor.close();
											}
											} finally {
												// The finally block closes the cursor even when a
												// widget update throws partway through the row.
												if (cursor != null) {
													cursor.close();
												}
											}
										}
									};

	/**
	 * Runs the same query 75 lookup but refreshes only the privacy value and label. The other
	 * widgets, and any edits in them, are left alone.
	 */
	public final Runnable	updateUiTask	= new Runnable() {

										@Override
										public void run() {
											Log.i(TAG, " updateUI() method");

											String[] selectionArgs = new String[] { clientId, destinationId };

											Log.i(TAG, " : clienteId = " + clientId);
											Log.i(TAG, " : clienteIdDestinazione = " + destinationId);

											Cursor cursor = orderDatabase.runQuery(75, selectionArgs);

											if (cursor != null && cursor.getCount() > 0) {
												cursor.moveToFirst();

												privacy = cursor.getString(cursor.getColumnIndex("privacy"));
												Log.i(TAG, " : Privacy = " + privacy);
												// Same three-way test as in updateInfoTask: null,
												// empty or "nd" counts as a missing privacy record.
												if (privacy == null || privacy.equalsIgnoreCase("") || privacy.equalsIgnoreCase("nd")) {
													privacyLabel.setText(getActivity().getResources().getString(R.string.customer_modify_privacy_missing_label));
													privacyLabel.setTextColor(getActivity().getResources().getColor(R.color.puddy_red));
													privacyLabel.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															Log.i(TAG, " privacy label onClick()");
															Bundle arguments = new Bundle();
															ModuleSignDialogFragment dialogFragment = new ModuleSignDialogFragment();

															arguments.putString("cliente_id", clientId);
															arguments.putString("destinazione_id", destinationId);

															dialogFragment.setArguments(arguments);
															dialogFragment.show(getActivity().getFragmentManager(), "fragment_dialog_sign");
														}
													});

												} else {
													privacyLabel.setText(getActivity().getResources().getString(R.string.customer_modify_privacy_label));
													privacyLabel.setTextColor(getActivity().getResources().getColor(R.color.puddy_black));
													privacyLabel.setOnClickListener(null);
												}

												// Each path that receives a non-null cursor closes
												// it, including the empty-result path below.
												cursor.close();
											} else if (cursor != null) {
												cursor.close();
											}
										}
									};

	/**
	 * Receives the date chosen in the picker. A date later than now is rejected and clears the
	 * label; any other date is written into the label.
	 */
	DatePickerDialog.OnDateSetListener	dateSetListener	= new DatePickerDialog.OnDateSetListener() {

															@Override
															public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

																// Starts from the current instant and overwrites
																// only year, month and day, so the time of day stays
																// the current one. monthOfYear is zero-based, like
																// Calendar.MONTH.
																Calendar calendar = Calendar.getInstance();
																calendar.set(Calendar.YEAR, year);
																calendar.set(Calendar.MONTH, monthOfYear);
																calendar.set(Calendar.DATE, dayOfMonth);

																// Choosing today passes this check. The Calendar
																// above was taken a moment before the one compared
																// here and keeps the same time of day, so it is not
																// after it. Choosing tomorrow fails and shows the
																// warning.
																if (calendar.after(Calendar.getInstance())) {
																	DialogUtils.showAlert(getActivity(), null,
																			getResources().getString(R.string.customer_modify_date_warn_label));

																	// Clearing the label makes the next tap seed the
																	// picker with today, and makes updateCustomer save
																	// an empty date.
																	refBornDateLabel.setText("");
																} else {
																	// The formatted text must keep the day/month/year
																	// slash form, because the label click handler splits
																	// it on "/".
																	refBornDateLabel.setText(DateFormats.DAY_MONTH_YEAR.format(calendar.getTime()));
																}

															}
														};

	/**
	 * Reads every widget, trims it and normalises placeholder values, then writes all of them
	 * through query 76. Returns true only when the call completes without an exception.
	 */
	final boolean updateCustomer() {
		Log.i(TAG, " updateCustomer() method");
		boolean customerUpdated = false;

		// For the first eight fields, empty or "nd" in any case is stored as lowercase "nd". Input
		// " ND " trims to "ND" and is saved as "nd".
		String ragso = ragioneSocialeEdit.getText().toString().trim();
		if (ragso.equalsIgnoreCase("") || ragso.equalsIgnoreCase("nd")) {
			ragso = "nd";
		}
		String zonaGeo = zonaGeoEdit.getText().toString().trim();
		if (zonaGeo.equalsIgnoreCase("") || zonaGeo.equalsIgnoreCase("nd")) {
			zonaGeo = "nd";
		}
		String piva = partitaIvaEdit.getText().toString().trim();
		if (piva.equalsIgnoreCase("") || piva.equalsIgnoreCase("nd")) {
			piva = "nd";
		}
		String codfisc = codiceFiscaleEdit.getText().toString().trim();
		if (codfisc.equalsIgnoreCase("") || codfisc.equalsIgnoreCase("nd")) {
			codfisc = "nd";
		}

		String indirizzofat = billAddressEdit.getText().toString().trim();
		if (indirizzofat.equalsIgnoreCase("") || indirizzofat.equalsIgnoreCase("nd")) {
			indirizzofat = "nd";
		}
		String cittafat = billCityEdit.getText().toString().trim();
		if (cittafat.equalsIgnoreCase("") || cittafat.equalsIgnoreCase("nd")) {
			cittafat = "nd";
		}
		String capfat = billCapEdit.getText().toString().trim();
		if (capfat.equalsIgnoreCase("") || capfat.equalsIgnoreCase("nd")) {
			capfat = "nd";
		}
		String provinciafat = billProvinceEdit.getText().toString().trim();
		if (provinciafat.equalsIgnoreCase("") || provinciafat.equalsIgnoreCase("nd")) {
			provinciafat = "nd";
		}

		// From bank onward, empty or "nd" input is stored as an empty string instead of "nd". For
		// example, "nd" typed into the IBAN field is saved as "".
		String banca = bankEdit.getText().toString().trim();
		if (banca.equalsIgnoreCase("") || banca.equalsIgnoreCase("nd")) {
			banca = "";
		}
		String iban = ibanEdit.getText().toString().trim();
		if (iban.equalsIgnoreCase("") || iban.equalsIgnoreCase("nd")) {
			iban = "";
		}

		String indirizzo = destAddressEdit.getText().toString().trim();
		if (indirizzo.equalsIgnoreCase("") || indirizzo.equalsIgnoreCase("nd")) {
			indirizzo = "";
		}
		String citta = destCityEdit.getText().toString().trim();
		if (citta.equalsIgnoreCase("") || citta.equalsIgnoreCase("nd")) {
			citta = "";
		}
		String provincia = destProvinceEdit.getText().toString().trim();
		if (provincia.equalsIgnoreCase("") || provincia.equalsIgnoreCase("nd")) {
			provincia = "";
		}
		String cap = destCapEdit.getText().toString().trim();
		if (cap.equalsIgnoreCase("") || cap.equalsIgnoreCase("nd")) {
			cap = "";
		}
		String tel = destPhoneEdit.getText().toString().trim();
		if (tel.equalsIgnoreCase("") || tel.equalsIgnoreCase("nd")) {
			tel = "";
		}
		String mail = destMailEdit.getText().toString().trim();
		if (mail.equalsIgnoreCase("") || mail.equalsIgnoreCase("nd")) {
			mail = "";
		}
		String web = destWebEdit.getText().toString().trim();
		if (web.equalsIgnoreCase("") || web.equalsIgnoreCase("nd")) {
			web = "";
		}
		String tel2 = destPhone2Edit.getText().toString().trim();
		if (tel2.equalsIgnoreCase("") || tel2.equalsIgnoreCase("nd")) {
			tel2 = "";
		}
		String fax = destFaxEdit.getText().toString().trim();
		if (fax.equalsIgnoreCase("") || fax.equalsIgnoreCase("nd")) {
			fax = "";
		}
		String fax2 = destFax2Edit.getText().toString().trim();
		if (fax2.equalsIgnoreCase("") || fax2.equalsIgnoreCase("nd")) {
			fax2 = "";
		}
		String cell1 = destCellEdit.getText().toString().trim();
		if (cell1.equalsIgnoreCase("") || cell1.equalsIgnoreCase("nd")) {
			cell1 = "";
		}
		String cell2 = destCell2Edit.getText().toString().trim();
		if (cell2.equalsIgnoreCase("") || cell2.equalsIgnoreCase("nd")) {
			cell2 = "";
		}
		String mail2 = destMail2Edit.getText().toString().trim();
		if (mail2.equalsIgnoreCase("") || mail2.equalsIgnoreCase("nd")) {
			mail2 = "";
		}

		String refName = refNameEdit.getText().toString().trim();
		if (refName.equalsIgnoreCase("") || refName.equalsIgnoreCase("nd")) {
			refName = "";
		}
		// The birth date comes from the label, which the picker fills, not from an editable field.
		String refDate = refBornDateLabel.getText().toString().trim();
		if (refDate.equalsIgnoreCase("") || refDate.equalsIgnoreCase("nd")) {
			refDate = "";
		}
		String refBorn = refBornEdit.getText().toString().trim();
		if (refBorn.equalsIgnoreCase("") || refBorn.equalsIgnoreCase("nd")) {
			refBorn = "";
		}
		String refAddress = refAddressEdit.getText().toString().trim();
		if (refAddress.equalsIgnoreCase("") || refAddress.equalsIgnoreCase("nd")) {
			refAddress = "";
		}
		String refCap = refCapEdit.getText().toString().trim();
		if (refCap.equalsIgnoreCase("") || refCap.equalsIgnoreCase("nd")) {
			refCap = "";
		}
		String refCity = refCityEdit.getText().toString().trim();
		if (refCity.equalsIgnoreCase("") || refCity.equalsIgnoreCase("nd")) {
			refCity = "";
		}
		String refProvince = refProvinceEdit.getText().toString().trim();
		if (refProvince.equalsIgnoreCase("") || refProvince.equalsIgnoreCase("nd")) {
			refProvince = "";
		}
		String refPhone = refPhoneEdit.getText().toString().trim();
		if (refPhone.equalsIgnoreCase("") || refPhone.equalsIgnoreCase("nd")) {
			refPhone = "";
		}
		String refFax = refFaxEdit.getText().toString().trim();
		if (refFax.equalsIgnoreCase("") || refFax.equalsIgnoreCase("nd")) {
			refFax = "";
		}
		String refCell = refCellEdit.getText().toString().trim();
		if (refCell.equalsIgnoreCase("") || refCell.equalsIgnoreCase("nd")) {
			refCell = "";
		}
		String refMail = refMailEdit.getText().toString().trim();
		if (refMail.equalsIgnoreCase("") || refMail.equalsIgnoreCase("nd")) {
			refMail = "";
		}
		String refNote = refNoteEdit.getText().toString().trim();
		if (refNote.equalsIgnoreCase("") || refNote.equalsIgnoreCase("nd")) {
			refNote = "";
		}

		// Thirty-seven arguments: thirty-five field values in this exact order, then clientId and
		// destinationId. The order must match query 76's placeholders. Note that refCap comes
		// before refCity here.
		String[] selectionArgs = new String[] { ragso, zonaGeo, piva, codfisc, indirizzofat, cittafat, capfat, provinciafat, banca, iban, indirizzo,
				citta, provincia, cap, tel, mail, web, tel2, fax, fax2, cell1, cell2, mail2, refName, refDate, refBorn, refAddress, refCap, refCity,
				refProvince, refPhone, refFax, refCell, refMail, refNote, clientId, destinationId };

		try {
			Log.i(TAG, " : Update Customer Query");
			// The returned value is not used; success is judged only by the absence of an
			// exception.
			orderDatabase.runQuery(76, selectionArgs);

			customerUpdated = true;

		} catch (Exception e) {
			// Any failure leaves customerUpdated false, and the save handler then shows the
			// problem alert.
			Log.getStackTraceString(e);
		}

		return customerUpdated;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the close and save items. Their ids are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_customer_modify, menu);
		super.onCreateOptionsMenu(menu, inflater);
		Log.i(TAG, " onCreateOptionsMenu() method");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		// Close finishes the hosting activity without saving any edits.
		if (id == R.id.menu_close_customer_modify_form) {
			getActivity().finish();
		} else if (id == R.id.menu_save_customer_modify_form) {
			Log.i(TAG, " onSaveContactClick() method");
			AlertDialog.Builder dialogBox = new AlertDialog.Builder(getActivity());
			dialogBox.setIcon(android.R.drawable.ic_dialog_alert);
			dialogBox.setTitle(R.string.warn_title);
			dialogBox.setMessage(R.string.customer_modify_save_warn_label);
			// On confirmation, a progress dialog is shown and updateCustomer runs synchronously on
			// the UI thread. The dialog is then dismissed, and the activity finishes on success or
			// an alert reports the failure.
			dialogBox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, " : onSaveContactClick() positive onClick()");

					ProgressDialog progressBar = new ProgressDialog(getActivity());
					progressBar.setMessage(getResources().getString(R.string.wait_label));
					progressBar.show();

					// Runs in the click handler itself, so the UI is blocked until the database
					// write returns.
					boolean saved = updateCustomer();

					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}

					if (saved) {
						getActivity().finish();
					} else {
						DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.customer_modify_save_problem_warn_label));
					}
				}
			});
			// Declining only closes the confirmation; the form and its edits stay as they are.
			dialogBox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, " : onSaveContactClick() negative onClick()");
					dialog.dismiss();
				}
			});
			dialogBox.show();

		} else {
			// Items this fragment does not own go to the default handling.
			return super.onOptionsItemSelected(item);
		}
		// Both the close and the save item count as handled, even while the save dialog is still
		// waiting for an answer.
		return true;
	}

}
