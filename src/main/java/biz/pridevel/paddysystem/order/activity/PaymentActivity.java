/*
 * Collects the payment details for a customer destination before a document is created. onCreate
 * reads the client and destination ids from the "params" extra and runs query 32 for the stored
 * payment rows. For each row with a nonzero amount it reveals either the cash section or one of
 * three cheque sections. The section is chosen by the row's position in the cursor and is
 * prefilled with the amount, with the stored number, bank and date as hints. If no row needs
 * showing it moves straight to CreateDocumentActivity and finishes. Otherwise the open cursor
 * serves the confirm button, which walks the rows again in the same order, validates each visible
 * cheque section, saves it with query 33 on a background task and then opens
 * CreateDocumentActivity.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;
import java.util.Calendar;

public class PaymentActivity extends FragmentActivity implements View.OnClickListener {
	
	private final static String TAG = PaymentActivity.class.getSimpleName();
	private DatabaseHelper db;
	/**
	 * Opened in onCreate and kept open for the confirm handler; closed and set to null after a
	 * successful confirm, otherwise closed in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * Forwarded whole to CreateDocumentActivity; elements 0 and 1 are the client and destination
	 * ids.
	 */
	private String[] params;
	private TextView paymentInfoLabel;
	private LinearLayout cashLayout;
	private EditText cashEdit;
	private LinearLayout ass1Layout;
	private EditText ass1Edit;
	private EditText ass1Number;
	private EditText ass1Bank;
	private EditText ass1Date;
	private LinearLayout ass2Layout;
	private EditText ass2Edit;
	private EditText ass2Number;
	private EditText ass2Bank;
	private EditText ass2Date;
	private LinearLayout ass3Layout;
	private EditText ass3Edit;
	private EditText ass3Number;
	private EditText ass3Bank;
	private EditText ass3Date;
	private Button cancelButton;
	private Button confirmButton;
	private String clienteId;
	private String destinazioneId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		
		// The title is the payment_title format filled with the customer description read from the
		// encrypted preferences.
		final String title = String.format(getResources().getString(R.string.payment_title), EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_list_description"));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.color.puddy_green_light))));
		setTitle(title);
		
		db = DatabaseHelper.getInstance(this, "paddy_order.db");
		// Layout principale
		paymentInfoLabel = (TextView) findViewById(R.id.payment_info_label);
		// Pagamento in contanti
		cashLayout = (LinearLayout) findViewById(R.id.cash_payment_layout);
		cashEdit = (EditText) findViewById(R.id.cash_payment_edit);
		// Pagamento assegno 1
		ass1Layout = (LinearLayout) findViewById(R.id.ass1_payment_layout);
		ass1Edit = (EditText) findViewById(R.id.ass1_payment_edit);
		ass1Number = (EditText) findViewById(R.id.ass1_number_edit);
		ass1Bank = (EditText) findViewById(R.id.ass1_bank_edit);
		ass1Date = (EditText) findViewById(R.id.ass1_date_edit);
		// Pagamento assegno 2
		ass2Layout = (LinearLayout) findViewById(R.id.ass2_payment_layout);
		ass2Edit = (EditText) findViewById(R.id.ass2_payment_edit);
		ass2Number = (EditText) findViewById(R.id.ass2_number_edit);
		ass2Bank = (EditText) findViewById(R.id.ass2_bank_edit);
		ass2Date = (EditText) findViewById(R.id.ass2_date_edit);
		// Pagamento assegno 3
		ass3Layout = (LinearLayout) findViewById(R.id.ass3_payment_layout);
		ass3Edit = (EditText) findViewById(R.id.ass3_payment_edit);
		ass3Number = (EditText) findViewById(R.id.ass3_number_edit);
		ass3Bank = (EditText) findViewById(R.id.ass3_bank_edit);
		ass3Date = (EditText) findViewById(R.id.ass3_date_edit);
		// Pulsanti
		cancelButton = (Button) findViewById(R.id.cancel_payment_button);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.confirm_payment_button);
		confirmButton.setOnClickListener(this);
		
		// Configurazione iniziale nascondiamo pagamento in contanti
		cashLayout.setVisibility(View.GONE);
		// Nascondiamo i vari layout
		ass1Layout.setVisibility(View.GONE);
		// Every section starts hidden; only rows returned by query 32 reveal one.
		ass2Layout.setVisibility(View.GONE);
		ass3Layout.setVisibility(View.GONE);
		
		if (getIntent().getExtras() != null) {
			// Testo informativo in formato HTML
			paymentInfoLabel.setText(Html.fromHtml(getIntent().getExtras().getString("subdescr")));
			// Prendiamo i parametri per interrogare il DB
			params = getIntent().getExtras().getStringArray("params");
			// When extras are present they must carry a "params" array with at least two elements.
			clienteId = params[0];
			destinazioneId = params[1];

			// Called on the main thread, so the block runs immediately and cursor is assigned
			// before the check below.
			runOnUiThread(new Runnable() {
				
				@Override
				public final void run() {
					/*
					 * Lettura dei dettagli di incasso
					 */
					final String[] values = new String[] {clienteId, destinazioneId};
					cursor = db.runQuery(32, values);
				}
			});
			
			// Se ci sono dettagli di incasso si mostrano i relativi campi
			if (cursor != null && cursor.getCount() > 0) {
				BigDecimal contabile;
				String paymentType;
				String assNumber;
				String assBank;
				String assDate;
				// Position of the current row, incremented for every row including cash rows.
				// Cheque section 1 therefore shows the row at position 1, not the first cheque
				// row.
				int payType = 0;
				// Stays true only if every row has a zero amount, since any nonzero row, cash or
				// not, clears it.
				boolean noPaymentToShow = true;

				/*
				 * setHint()	richiede un CharSequence si sceglie String
				 */
				cursor.moveToFirst();
				final int INFO_PAGAM = cursor.getColumnIndex("infopagam");
				final int CONTABILE = cursor.getColumnIndex("contabile");
				final int ASS_NUM = cursor.getColumnIndex("assnum");
				final int ASS_BANCA = cursor.getColumnIndex("assbanca");
				final int ASS_DATA = cursor.getColumnIndex("assdata");
				
				while (!cursor.isAfterLast()) {
					// The amount goes through double into BigDecimal and is tested with compareTo,
					// so "0" and "0.00" both count as zero, which equals would not guarantee
					// because it also compares scale.
					contabile = BigDecimal.valueOf(Double.parseDouble(cursor.getString(CONTABILE)));
					paymentType = cursor.getString(INFO_PAGAM);
					assNumber = cursor.getString(ASS_NUM);
					assBank = cursor.getString(ASS_BANCA);
					assDate = cursor.getString(ASS_DATA);
					// Pagamento in contanti C
					if (paymentType.equals("C") && contabile.compareTo(BigDecimal.ZERO) != 0) {	
						cashLayout.setVisibility(View.VISIBLE);
						cashEdit.setText(cursor.getString(CONTABILE));
						noPaymentToShow = false;
					} else {
						// In questi casi setto l'importo e i campi hint
						if (contabile.compareTo(BigDecimal.ZERO) != 0) {
							// With rows C, A, B at positions 0, 1, 2, row A fills section 1 and
							// row B fills section 2. A nonzero non-cash row at position 0 or above
							// 3 fills no section but still counts as a payment to show.
							switch (payType) {
								case 1:
									ass1Layout.setVisibility(View.VISIBLE);
									ass1Edit.setText(cursor.getString(CONTABILE));
									// Stored values are given as hints, not text, so the fields
									// look empty while still showing what is on record.
									ass1Number.setHint(assNumber);
									ass1Bank.setHint(assBank);
									ass1Date.setHint(assDate);
									// Only sections that are shown get a date-picker click
									// handler.
									ass1Date.setOnClickListener(this);
									noPaymentToShow = false;
									break;
								case 2:
									ass2Layout.setVisibility(View.VISIBLE);
									ass2Edit.setText(cursor.getString(CONTABILE));
									ass2Number.setHint(assNumber);
									ass2Bank.setHint(assBank);
									ass2Date.setHint(assDate);
									ass2Date.setOnClickListener(this);
									noPaymentToShow = false;
									break;
								case 3:
									ass3Layout.setVisibility(View.VISIBLE);
									ass3Edit.setText(cursor.getString(CONTABILE));
									ass3Number.setHint(assNumber);
									ass3Bank.setHint(assBank);
									ass3Date.setHint(assDate);
									ass3Date.setOnClickListener(this);
									noPaymentToShow = false;
									break;
								default:
									noPaymentToShow = false;
									break;
							}
						}
					}
					
					payType++;
					cursor.moveToNext();
				}
				
				/*
				 *  Se non ci sono pagamenti da completare si passa direttamente alla creazione del documento.
				 *  Il cursore non viene chiuso perche' serve ancora in onClick()
				 */
				if (noPaymentToShow) {
					// finish() removes this screen, so Back from the document screen does not
					// return to an empty payment form.
					final Intent intent = new Intent(this, CreateDocumentActivity.class);
					intent.putExtra("params", params);
					startActivity(intent);
					finish();
				}
			}
			
			// Togliamo il focus iniziale
			if (getCurrentFocus() != null) {
		        getCurrentFocus().clearFocus();
		    }
		}
	}
	
	/**
	 * onClick() method per la gestione dei pulsanti e della selezione della data
	 */
	@Override
	public void onClick(View v) {
		String updateValues[];
		// Today's date is the starting value of every date picker opened below.
		final Calendar localCalendar = Calendar.getInstance();
		
		final int year = localCalendar.get(Calendar.YEAR);
		final int month = localCalendar.get(Calendar.MONTH);
		final int day = localCalendar.get(Calendar.DATE);
		
		switch (v.getId()) {
			case R.id.cancel_payment_button:
				finish();
				break;
				
			case R.id.confirm_payment_button:
				// After a successful confirm the cursor is null, so pressing confirm again shows
				// the err_msgRav alert.
				if (cursor != null && cursor.getCount() > 0) {
					String paymentType;
					String assNumber;
					String assBank;
					String assDate;
					// Numbered the same way as in onCreate, so each row lines up with the section
					// it filled there.
					int payType = 0;
					boolean isWrongValues = false;  // nessun errore per ora abbiamo tempo di verificare
					
					cursor.moveToFirst();
					final int INFO_PAGAM = cursor.getColumnIndex("infopagam");
					final int CONTABILE = cursor.getColumnIndex("contabile");
					final int ASS_NUM = cursor.getColumnIndex("assnum");
					final int ASS_BANCA = cursor.getColumnIndex("assbanca");
					final int ASS_DATA = cursor.getColumnIndex("assdata");
					
					while (!cursor.isAfterLast()) {
						paymentType = cursor.getString(INFO_PAGAM);
						assNumber = cursor.getString(ASS_NUM);
						assBank = cursor.getString(ASS_BANCA);
						assDate = cursor.getString(ASS_DATA);
						// Trovato un pagamento in assegni
						if (!paymentType.equals("C")) {
							// Layout for query 33: 0 number, 1 bank, 2 date, 3 client, 4
							// destination, 5 payment type.
							updateValues =  new String[6];
							updateValues[3] = clienteId;
							updateValues[4] = destinazioneId;
							updateValues[5] = paymentType;
							
							switch (payType) {
								case 1:
									// A hidden section means the row's amount was zero, so that
									// row is skipped.
									if (ass1Layout.getVisibility() == View.VISIBLE) {
										if (DialogUtils.validValue(ass1Number.getText().toString(), assNumber) != null) {
											updateValues[0] = DialogUtils.validValue(ass1Number.getText().toString(), assNumber);
										} else {
											DialogUtils.showAlert(this, null, getResources().getString(R.string.warn_check_number_label));
											isWrongValues = true;
											// This break only leaves the switch; the isWrongValues
											// check after payType++ then ends the handler. Rows
											// already saved on this press stay saved, and the next
											// press starts again from the first row.
											break;
										}
										
										if (DialogUtils.validValue(ass1Bank.getText().toString(), assBank) != null) {
											updateValues[1] = DialogUtils.validValue(ass1Bank.getText().toString(), assBank);
										} else {
											DialogUtils.showAlert(this, null, getResources().getString(R.string.warn_check_bank_label));
											isWrongValues = true;
											break;
										}
										
										// An empty date field keeps the stored date shown as its hint, as number and bank
										// do; with none it is stored as null.
										updateValues[2] = DialogUtils.validValue(ass1Date.getText().toString(), assDate);
										// Avendo tutto aggiornamento
										updatePayment(updateValues);
									}
									break;
								case 2:
									if (ass2Layout.getVisibility() == View.VISIBLE) {
										if (DialogUtils.validValue(ass2Number.getText().toString(), assNumber) != null) {
											updateValues[0] = DialogUtils.validValue(ass2Number.getText().toString(), assNumber);
										} else {
											DialogUtils.showAlert(this, null, getResources().getString(R.string.warn_check_number_label));
											isWrongValues = true;
											break;
										}
										
										if (DialogUtils.validValue(ass2Bank.getText().toString(), assBank) != null) {
											updateValues[1] = DialogUtils.validValue(ass2Bank.getText().toString(), assBank);
										} else {
											DialogUtils.showAlert(this, null, getResources().getString(R.string.warn_check_bank_label));
											isWrongValues = true;
											break;
										}
										
										updateValues[2] = DialogUtils.validValue(ass2Date.getText().toString(), assDate);
										// Avendo tutto aggiornamento
										updatePayment(updateValues);
									}
									break;
								case 3:
									if (ass3Layout.getVisibility() == View.VISIBLE) {
										if (DialogUtils.validValue(ass3Number.getText().toString(), assNumber) != null) {
											updateValues[0] = DialogUtils.validValue(ass3Number.getText().toString(), assNumber);
										} else {
											DialogUtils.showAlert(this, null, getResources().getString(R.string.warn_check_number_label));
											isWrongValues = true;
											break;
										}
										
										if (DialogUtils.validValue(ass3Bank.getText().toString(), assBank) != null) {
											updateValues[1] = DialogUtils.validValue(ass3Bank.getText().toString(), assBank);
										} else {
											DialogUtils.showAlert(this, null, getResources().getString(R.string.warn_check_bank_label));
											isWrongValues = true;
											break;
										}
										
										updateValues[2] = DialogUtils.validValue(ass3Date.getText().toString(), assDate);
										// Avendo tutto aggiornamento
										updatePayment(updateValues);
									}
									break;
							}
						}
						
						payType++;
						
						if (isWrongValues) {
							return;
						}
						cursor.moveToNext();
					}
					
					// Closing and nulling here keeps onDestroy from closing the cursor again and
					// makes a repeat confirm show the alert.
					cursor.close();
					cursor = null;
					// Started as soon as the update tasks are queued; this activity is not
					// finished, so Back returns here.
					final Intent intent = new Intent(this, CreateDocumentActivity.class);
					intent.putExtra("params", params);
					startActivity(intent);
				} else {
					DialogUtils.showAlert(this, null, getResources().getString(R.string.err_msgRav));
				}
				break;
				
			case R.id.ass1_date_edit:
				DatePickerDialog datePicker = new DatePickerDialog(this, dateSetListener, year, month, day);
				// The tag tells onDateSet which cheque date field this picker belongs to.
				datePicker.getDatePicker().setTag(1);
				datePicker.show();
				break;
				
			case R.id.ass2_date_edit:
				datePicker = new DatePickerDialog(this, dateSetListener, year, month, day);
				datePicker.getDatePicker().setTag(2);
				datePicker.show();
				break;
				
			case R.id.ass3_date_edit:
				datePicker = new DatePickerDialog(this, dateSetListener, year, month, day);
				datePicker.getDatePicker().setTag(3);
				datePicker.show();
				break;
				
			default:
				break;
		}
	}
	
	private void updatePayment(String[] valuesToUpdate) {
		// The array goes to execute as the varargs array itself, and doInBackground casts it back
		// to String[].
		new PaymentUpdateTask().execute(valuesToUpdate);
	}
	
	/**
	 * Dialog per la scelta della data
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	
			@Override
			public final void onDateSet(DatePicker view, int year, int month, int day) {
				// Reads back the section number set as the tag when the picker was opened.
				final int index = (Integer) view.getTag();
				// checkCal keeps the current time of day while now is cut to midnight, so a pick
				// of today comes out not before now and is accepted, and any earlier day is
				// rejected.
				final Calendar checkCal = Calendar.getInstance();
				checkCal.set(Calendar.YEAR, year);
				checkCal.set(Calendar.MONTH, month);
				checkCal.set(Calendar.DATE, day);
				final Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);

				if (index == 1) {
				    // Dates before today are rejected and the field is cleared.
				    if (checkCal.before(now)) {
						DialogUtils.showAlert(PaymentActivity.this, getResources().getString(R.string.warn_title), getResources().getString(R.string.warn_check_date_label));
						ass1Date.setText("");
					} else {
						// Written as day/month/year with no zero padding; month is 0-based in
						// Calendar, so month 2 is written as 3.
						ass1Date.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year));
					}
				} else if (index == 2) {
					if (checkCal.before(now)) {
						DialogUtils.showAlert(PaymentActivity.this, getResources().getString(R.string.warn_title), getResources().getString(R.string.warn_check_date_label));
						ass2Date.setText("");
					} else {
						ass2Date.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year));
					}
				} else if (index == 3) {
					if (checkCal.before(now)) {
						DialogUtils.showAlert(PaymentActivity.this, getResources().getString(R.string.warn_title), getResources().getString(R.string.warn_check_date_label));
						ass3Date.setText("");
					} else {
						ass3Date.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year));
					}
				}
			}
	};

	@Override
	protected void onDestroy() {
		// A cursor closed after a successful confirm is null here, so it is not closed twice.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_summary, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
				
			case R.id.action_new_note:
				// The menu opens the same note screen as the note list, with the same ids.
				Intent intent = new Intent(this, NewNoteActivity.class);
				intent.putExtra("cliente_id", clienteId);
				intent.putExtra("destinazione_id", destinazioneId);
				startActivity(intent);
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Aggiornamento dei dati di pagamento in background
	 */
	private class PaymentUpdateTask extends AsyncTask {

		/**
		 * Each task updates one cheque row and shows its own progress dialog while the update
		 * runs.
		 */
		private final String tag = PaymentUpdateTask.class.getSimpleName();
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(PaymentActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.wait_label));
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			/*
			 * Aggiornamento tabella pagamenti
			 */
			final String[] param = (String[]) params;
			// The cast works because updatePayment passes a String[] as the varargs array, so its
			// six elements arrive unchanged as query 33's arguments.
			db.runQuery(33, param);
			return null;
		}

		@Override
		protected void onPostExecute(Object localObject) {
			// Dismisses only a dialog still on screen.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}
	
}
