/*
 * Shows a dialog that pays all open items of a customer at one shipping address in one step.
 * calculateAmount loads the items through query 53, keeps those whose status counts as payable,
 * sums them into total and the amount field, and stores one 13-slot row per item in rows. On save
 * the entered amount is spread over rows in query order; each row gets its paid part and a payment
 * code from the checked radio button and the policy option, and is inserted through query 54. The
 * host activity is then told through OnCompleteListener and the dialog closes.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayAllDialogFragment extends DialogFragment {

	private static final String TAG = PayAllDialogFragment.class.getSimpleName();

	/* Layout Fields and Widgets */
	private EditText amountEdit;
	private CheckBox expiredCheckBox;
	private RadioGroup paymentRadioGroup;
	private Button cancelButton;
	private Button saveButton;
	
	/* Database */
	private DatabaseHelper database;
	
	/* Customer and Shipping Address id's */
	private String clienteId;
	private String destinazioneId;
	
	/* Payall result data model */
	private BigDecimal total = BigDecimal.ZERO;
	/**
	 * Amount still to spread during save; it falls as each row takes its share.
	 */
	private BigDecimal amountToPay;
	/**
	 * Filled by calculateAmount and consumed by the save handler; slot 10 holds the payment code
	 * and slot 12 the amount paid, both set on save.
	 */
	private List<String[]> rows = new ArrayList<String[]>();
	
	/* Options Manager */
	private OptionsManager settings;
	
	/* This fragment listener */
	private OnCompleteListener listener;
	
	/* This Fragment Associated Interface */
	public interface OnCompleteListener {
		public void onComplete();
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.clienteId = args.getString("cliente_id");
		this.destinazioneId = args.getString("destinazione_id");
	}
	
	/**
	 * Calculate the total amount to be paid.
	 */
	private void calculateAmount() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(TAG);
		sBuilder.append(" : calculateAmount() method");
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.wait_label));
		progressDialog.show();

		// Callers run on the main thread, so runOnUiThread runs the block at once and the progress
		// dialog is dismissed before this method returns.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Resetting total and rows makes each checkbox toggle recompute from scratch
				// instead of counting items twice.
				total = BigDecimal.ZERO;
				rows.clear();
				String[] args = new String[] { clienteId, destinazioneId };
				Cursor cursor = database.runQuery(53, args);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int importo = cursor.getColumnIndex("importo");
					int status = cursor.getColumnIndex("status");
					int numero = cursor.getColumnIndex("partita");
					int datascadenza = cursor.getColumnIndex("datascad");
					int doctipo = cursor.getColumnIndex("doctipo");
					int sezionale = cursor.getColumnIndex("sezionale");
					int dnum = cursor.getColumnIndex("numero");
					int dyear = cursor.getColumnIndex("anno");
					int ddate = cursor.getColumnIndex("docdata");
					while (!cursor.isAfterLast()) {
						String paymentStatus = cursor.getString(status);
						// Status 1 and 4 always count; status 0 counts only while the expired box
						// is ticked. Example: items of 100 with status 1 and 50 with status 0 give
						// 100, or 150 when ticked.
						if (paymentStatus.equalsIgnoreCase("1")
								|| paymentStatus.equalsIgnoreCase("4")
								|| (paymentStatus.equalsIgnoreCase("0") && expiredCheckBox.isChecked())) {
							// BigDecimal keeps the sum exact, so 0.10 plus 0.20 gives 0.30.
							total = total.add(new BigDecimal(cursor.getString(importo)));
							// Slot 4 is the agent code read from encrypted prefs; slots 10 and 12
							// start empty and are set on save.
							String[] rowToAdd = new String[] { 
									cursor.getString(numero) /* 0 */, 
									cursor.getString(datascadenza) /* 1 */,
									cursor.getString(doctipo) /* 2 */, 
									cursor.getString(sezionale) /* 3 */,
									EncryptedPrefs.readEncrypted("paddy_order_prefs", getActivity(), "agent_code") /* 4 */,
									clienteId /* 5 */,
									destinazioneId /* 6 */,
									cursor.getString(dnum) /* 7 */,
									cursor.getString(dyear) /* 8 */,
									cursor.getString(ddate) /* 9 */,
									"" /* 10 */, 
									cursor.getString(importo) /* 11 */,
									"" /* 12 */
							};
							rows.add(rowToAdd);
						}
						cursor.moveToNext();
					}
					// With no matching items this is skipped, so the field keeps its text while
					// total is zero and rows is empty.
					amountEdit.setText(total.toPlainString());
					amountEdit.setSelection(amountEdit.length());
				}
				if (cursor != null) {
					cursor.close();
				}
	            if (progressDialog.isShowing()) {
	            	progressDialog.dismiss();
	            }
			}
		});
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(TAG);
		sBuilder.append(" : onCreateDialog() method");
		// The database must be ready here because calculateAmount, called at the end, queries it.
		this.database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
		this.settings = new OptionsManager(getActivity());
		try {
			// If the activity does not implement OnCompleteListener the exception is swallowed and
			// listener stays null.
			this.listener = (OnCompleteListener) getActivity();
		} catch (ClassCastException e) {
			StringBuilder sBuilder2 = new StringBuilder(); 
			sBuilder2.append(TAG);
			sBuilder2.append(" : ");
			sBuilder2.append(getActivity().toString());
			sBuilder2.append(" must implement OnCompleteListener");
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_payall_dialog);
		dialog.setCanceledOnTouchOutside(false);
		
		this.amountEdit = (EditText) dialog.findViewById(R.id.pay_all_amount_edit);
		this.expiredCheckBox = (CheckBox) dialog.findViewById(R.id.expired_payall_checkbox);
		this.paymentRadioGroup = (RadioGroup) dialog.findViewById(R.id.payment_payall_radiogroup);
		this.cancelButton = (Button) dialog.findViewById(R.id.cancel_payall_button);
		this.saveButton = (Button) dialog.findViewById(R.id.save_payall_button);
	
		this.expiredCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(TAG);
				sBuilder.append(" onCheckedChanged() onClick");
				calculateAmount();
			}
		});
		
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(TAG);
				sBuilder.append(" cancelButton() onClick");
				dismiss();
			}
		});
		
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(TAG);
				sBuilder.append(" saveButton() onClick");
				// Option S0001_SETACCONTO decides partial payments: under "C" they always get code
				// "C", and under "B" they are not inserted.
				final String policy = settings.getOption("S0001_SETACCONTO");
				if (amountEdit.length() > 0 && !amountEdit.getText().toString().trim().isEmpty()) {
					// Text that is not a plain decimal, such as a lone "-" or ".", saves nothing and
					// keeps the dialog open.
					try {
						amountToPay = new BigDecimal(amountEdit.getText().toString().trim());
					} catch (NumberFormatException e) {
						return;
					}
					for (final String[] row : rows) {
						// Each runnable runs at once on the main thread, so this check sees what
						// earlier rows left; once it hits zero the remaining rows are skipped.
						// Example: 40 over items 30.00 and 50.00 pays 30.00, then 10.00.
						if (amountToPay.compareTo(BigDecimal.ZERO) > 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BigDecimal itemAmount = new BigDecimal(row[11]);
									// A row takes the smaller of the remaining amount and its own
									// amount; the full case copies row[11] itself, so row[12]
									// equals row[11] exactly when the item is paid in full.
									if(amountToPay.compareTo(itemAmount)<0){
										row[12] = amountToPay.toPlainString();
									}else{
										row[12] = row[11];
									}
									amountToPay = amountToPay.subtract(new BigDecimal(row[12]));
									// The checked button's position in the group selects the code;
									// with none checked the lookup yields -1 and the default
									// applies.
									int radioIndex = paymentRadioGroup.indexOfChild(paymentRadioGroup.findViewById(paymentRadioGroup.getCheckedRadioButtonId()));
									StringBuilder sBuilder = new StringBuilder(); 
									sBuilder.append(TAG);
									sBuilder.append(" : insertPayment() radioIndex = ");
									sBuilder.append(radioIndex);
									switch (radioIndex) {
										case 0: {
											row[10] = "C";
											break;
										}
										case 1: {
											row[10] = "A1";
											break;
										}
										case 2: {
											row[10] = "A2";
											break;
										}
										case 3: {
											row[10] = "A3";
											break;
										}
										default: {
											row[10] = "C";
											break;
										}
									}
									// Under policy "C" a partial payment gets code "C" whatever
									// button is checked.
									if(!row[11].equalsIgnoreCase(row[12]) && policy.equalsIgnoreCase("C")){
										row[10] = "C";
									}
									/* Partial payments are not inserted under policy "B" */
									if(row[11].equalsIgnoreCase(row[12]) || !policy.equalsIgnoreCase("B")){
										// Query 54 receives the whole 13-slot row as its
										// arguments.
										database.runQuery(54, row);
									}
								}
							});
						}
					}
					// The listener is told only when some amount was entered, yet the dialog
					// closes in both cases.
					listener.onComplete();
				}
				dismiss();
			}
		});
		// This runs last because calculateAmount reads expiredCheckBox and writes amountEdit.
		calculateAmount();
		return dialog;
	}
}
