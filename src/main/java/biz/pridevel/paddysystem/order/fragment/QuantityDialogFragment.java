/*
 * A dialog fragment in which the user enters quantities per lot for one article, optionally also
 * as pieces, and which hands the edited lots back to the hosting activity. setArguments reads the
 * lots and article values from the Bundle. onCreateDialog builds the dialog and runs RowsBuilder,
 * which calls createHeader and addRow to fill the tables and to store each row's PieceWatcher and
 * QuantityWatcher by row index. Both save buttons run setLotto, which reports to
 * OnQuantitiesSavedListener and closes, opens the overstock warning, or reports a bad number. The
 * overstock listeners set overstockConfirmed, which the next save reads.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import biz.pridevel.paddysystem.bean.QuantityItemBean;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class QuantityDialogFragment extends DialogFragment {

	static final String TAG =  QuantityDialogFragment.class.getSimpleName();
	
	/**
	 * Implemented by the hosting activity; it receives the same lots list that setLotto edited in
	 * place, plus whether exceeding stock was confirmed.
	 */
	public interface OnQuantitiesSavedListener {
		public void onQuantitiesSaved(ArrayList<QuantityItemBean> lots, boolean overstockConfirmed);
	}
	
	private OnQuantitiesSavedListener saveListener;
	
	private TextView infoLabel;
	TableLayout headerTable;
	TableLayout quantityTable;
	
	private Button firstSaveButton;
	private Button secondSaveButton;
	private Button firstCancelButton;
	private Button secondCancelButton;
	
	/**
	 * Static, so every instance shares it. RowsBuilder resets it, and addRow gives rows the ids 1
	 * to rowCounter, the range setLotto walks.
	 */
	static int rowCounter;
	
	/**
	 * Row id n edits lots.get(n - 1); setLotto writes the entered amounts into each lot's lottoQnt
	 * in place.
	 */
	ArrayList<QuantityItemBean> lots;
	
	private OptionsManager settings;
	String unit;
	private String articleId;
	
	/**
	 * The pieces column exists only when this is "1" and pieceCount is not "0". That test is
	 * repeated wherever a row's cells are picked, and every copy must agree, since the quantity
	 * field is child 3 with pieces and child 2 without.
	 */
	String pzxctEnabled;
	String stockMovement;
	String pieceCount;
	String unitsPerPiece;
	String lottoMode;
	String quantity;
	String giacLabel;
	
	/**
	 * Indexed by row id minus 1: first holds each row's PieceWatcher, second its QuantityWatcher.
	 * Each watcher looks up the other here to detach it while writing.
	 */
	DecimalTextWatcher[] firstFieldWatchers;
	DecimalTextWatcher[] secondFieldWatchers;
	
	/**
	 * Starts from the V1004_OVERSTOCK argument. While it is true, setLotto skips the stock check,
	 * and its value is passed to the save listener.
	 */
	boolean overstockConfirmed;
	
	public QuantityDialogFragment() {
		super();
		new StringBuilder(String.valueOf(TAG)).append(" constructor");
	}
	
	@Override
	public void setArguments (Bundle arguments) {
    	super.setArguments(arguments);
    	// The Bundle must not be null. Missing keys leave their fields null, and lottoMode and
    	// stockMovement are later compared without null checks.
    	lots = arguments.getParcelableArrayList("objLotto");
    	unit = arguments.getString("umisu");
    	articleId = arguments.getString("articolo_id");
    	stockMovement = arguments.getString("movmagaout");
    	pieceCount = arguments.getString("pzxct");
		unitsPerPiece = arguments.getString("umxpz");
		lottoMode = arguments.getString("glottoout");
		quantity =  arguments.getString("qnt");
		giacLabel =  arguments.getString("giac");
		overstockConfirmed = arguments.getBoolean("V1004_OVERSTOCK");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			// If the activity does not implement the interface, saveListener stays null.
			saveListener = (OnQuantitiesSavedListener) (getActivity());
		} catch (ClassCastException e) {
			new StringBuilder(String.valueOf(TAG)).append(" : ").append(getActivity().toString()).append(" must implement OnCompleteListener");
		}
		
		settings = new OptionsManager(getActivity());	
		// Read each time the dialog is created; it must be non-null, since the pieces test calls
		// isEmpty on it.
		pzxctEnabled = settings.getOption("GEST_PZXCT");
		
		Dialog quantityDialog = new Dialog(getActivity());
        quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quantityDialog.setContentView(R.layout.fragment_quantity_dialog);
		quantityDialog.setCanceledOnTouchOutside(false);
		
		headerTable = (TableLayout) quantityDialog.findViewById(R.id.quantity_header_table);
		quantityTable = (TableLayout) quantityDialog.findViewById(R.id.quantity_table);
		infoLabel = (TextView) quantityDialog.findViewById(R.id.quantity_info_label);
		firstSaveButton = (Button) quantityDialog.findViewById(R.id.quantity_save1_button);
		secondSaveButton = (Button) quantityDialog.findViewById(R.id.quantity_save2_button);
		firstCancelButton = (Button) quantityDialog.findViewById(R.id.quantity_cancel1_button);
		secondCancelButton = (Button) quantityDialog.findViewById(R.id.quantity_cancel2_button);
		
		// Masking drops the alpha byte so the format always gives six hex digits; for example,
		// 0xFF123456 becomes #123456.
		int color = getResources().getColor(R.color.puddy_green) & 0x00FFFFFF;
		String colorHexString = String.format("#%06X", color);
		
		String articleIdHtml = "&nbsp;<font color='" + colorHexString + "'><b>" + articleId + "</b></font>";
		infoLabel.setText(Html.fromHtml(getResources().getString(R.string.code_quantity_label) + articleIdHtml));
		
		firstSaveButton.setOnClickListener(onSaveClickListener);
		secondSaveButton.setOnClickListener(onSaveClickListener);
		firstCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		secondCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// With null lots RowsBuilder does not run, so no header or rows are built and rowCounter
		// keeps its previous value.
		if (lots != null) {
			ProgressDialog pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.wait_label));
			// onCreateDialog runs on the UI thread, where runOnUiThread executes the Runnable at
			// once, so the rows exist before the row 1 lookup below.
			getActivity().runOnUiThread(new RowsBuilder(this, pd));
		}
		
		// Row ids start at 1. With null or empty lots there is no row 1 and no field gets the
		// focus.
		TableRow tr = (TableRow) quantityTable.findViewById(1);
		
		EditText focus;
		
		if (tr != null) {
		// Both branches pick row 1's quantity field, which moves from child 2 to child 3 when the
		// pieces column is present.
		if (!pzxctEnabled.isEmpty() && pzxctEnabled.equalsIgnoreCase("1") && !pieceCount.equalsIgnoreCase("0"))
			focus = (EditText) tr.getChildAt(3);
		else 
			focus = (EditText) tr.getChildAt(2);
		
		focus.requestFocus();
		}

		quantityDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		return quantityDialog;
	}

	/**
	 * Shared by both save buttons; maps setLotto's result to closing, the overstock warning or a
	 * number-format alert, and the last two leave the dialog open.
	 */
	View.OnClickListener onSaveClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (setLotto(QuantityDialogFragment.this)) {
			case 0:
				dismiss();
				break;
			case 1:
				showOverstockWarning(QuantityDialogFragment.this, getResources().getString(R.string.giac_quantity_label));
				break;
			case 2:
				DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.numeric_pattern_warn_label));
				break;
			}
		}		
	};
	
	// Returns 0 when the quantities were saved, 1 when the stock is exceeded, 2 on an invalid number.
	private static int setLotto(QuantityDialogFragment qtyDialogFragment) {
		// Walks row ids 1 to rowCounter and reads each row's quantity field. It returns at the
		// first invalid or overstock row; rows before it have already written lottoQnt, so lots
		// can be partly updated while the dialog stays open.
		for(int id = 1; id <= rowCounter;id++){
			TableRow tr = (TableRow) qtyDialogFragment.quantityTable.findViewById(id);
			TextView tvGiac = (TextView) tr.getChildAt(1);
			EditText editText;
			if (!qtyDialogFragment.pzxctEnabled.isEmpty() && qtyDialogFragment.pzxctEnabled.equalsIgnoreCase("1") && !qtyDialogFragment.pieceCount.equalsIgnoreCase("0"))
				editText = (EditText) tr.getChildAt(3);
			else 
				editText = (EditText) tr.getChildAt(2);
			String stringGiac = tvGiac.getText().toString();
			String stringValue = editText.getText().toString();
			if(!stringValue.isEmpty()){
				// Checked before the BigDecimal parse, so bad text yields 2 instead of an
				// exception; stringGiac is parsed without this check.
				if (!DialogUtils.isNumeric(stringValue)) {
					return 2;
				}
				BigDecimal qnt = new BigDecimal(stringValue);
				BigDecimal giac = new BigDecimal(stringGiac);
				// Sum of the lot's lottoOma1 to lottoOma3, which is counted together with the
				// entry against stock. For example, stock 10, entry 6 and a sum of 5 give 11 > 10,
				// so 1 is returned unless overstockConfirmed is set or stockMovement is "0".
				BigDecimal ordered = (new BigDecimal(qtyDialogFragment.lots.get(id - 1).lottoOma1)).add(new BigDecimal(qtyDialogFragment.lots.get(id - 1).lottoOma2)).add(new BigDecimal(qtyDialogFragment.lots.get(id - 1).lottoOma3));
				
				// An entry of zero or less is not stored: lottoQnt keeps its previous value.
				if(qnt.compareTo(BigDecimal.ZERO) > 0) {
					if (!qtyDialogFragment.overstockConfirmed && qnt.add(ordered).compareTo(giac) > 0 && !qtyDialogFragment.stockMovement.equals("0"))
						return 1;
					qtyDialogFragment.lots.get(id - 1).lottoQnt = qnt.toPlainString();
				}
			} else if(qtyDialogFragment.lots.get(id - 1).lottoQnt.length() > 0) {
				qtyDialogFragment.lots.get(id - 1).lottoQnt = "0";	
			}
		}
		// Reached only after every row passed; the listener gets the list edited above.
		qtyDialogFragment.saveListener.onQuantitiesSaved(qtyDialogFragment.lots, qtyDialogFragment.overstockConfirmed);
		return 0;
	}
	
	private static void showOverstockWarning (QuantityDialogFragment qtyDialogFragment, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(qtyDialogFragment.getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// Cancelable, so Back closes the warning without touching overstockConfirmed.
		builder.setCancelable(true);
		builder.setTitle(R.string.warn_title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new OverstockConfirmListener(qtyDialogFragment));
		
		// The overstock button, which leads to OverstockWarnListener's confirmation, is offered
		// only when the V1004_OVERSTOCK option is not "0". The option must be non-null.
		if (!qtyDialogFragment.settings.getOption("V1004_OVERSTOCK").equalsIgnoreCase("0"))
			builder.setNeutralButton(R.string.overstock_label, new OverstockWarnListener(qtyDialogFragment));
		
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds one header row whose columns line up with addRow's cells: lot, stock, pieces when
	 * that column is on, unit, and an empty cell above the clear button.
	 */
	static void createHeader (QuantityDialogFragment qtyDialogFragment) {
		float scaleFactor = qtyDialogFragment.getActivity().getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels, rounded to the nearest pixel: at density 1.5, 5 × 1.5 + 0.5 = 8
		// px.
		int horizontalPadding = (int)(5 * scaleFactor + 0.5f);
		TableRow tr = new TableRow(qtyDialogFragment.getActivity());
		tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView rowTitle1 = new TextView(qtyDialogFragment.getActivity());
		Resources res = qtyDialogFragment.getResources();
		rowTitle1.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rowTitle1.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		rowTitle1.setGravity(Gravity.CENTER);
		rowTitle1.setTextIsSelectable(false);
		rowTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_little));
		rowTitle1.setText(res.getString(R.string.ddt_lotto_label));
		tr.addView(rowTitle1);
		
		TextView rowTitle2 = new TextView(qtyDialogFragment.getActivity());
		rowTitle2.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rowTitle2.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		rowTitle2.setGravity(Gravity.CENTER);
		rowTitle2.setTextIsSelectable(false);
		rowTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_little));
		rowTitle2.setText(res.getString(R.string.ddt_giac_label));
		tr.addView(rowTitle2);
		
		TextView rowTitle3 = null;
		if (!qtyDialogFragment.pzxctEnabled.isEmpty() && qtyDialogFragment.pzxctEnabled.equalsIgnoreCase("1") && !qtyDialogFragment.pieceCount.equalsIgnoreCase("0")) {
			rowTitle3 = new TextView(qtyDialogFragment.getActivity());
			rowTitle3.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			rowTitle3.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
			rowTitle3.setGravity(Gravity.CENTER);
			rowTitle3.setTextIsSelectable(false);
			rowTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_little));
			rowTitle3.setText(String.format(res.getString(R.string.ddt_pzxct_label), qtyDialogFragment.pieceCount));
			tr.addView(rowTitle3);
		}
		
		TextView rowTitle4 = new TextView(qtyDialogFragment.getActivity());
		rowTitle4.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rowTitle4.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		rowTitle4.setGravity(Gravity.CENTER);
		rowTitle4.setTextIsSelectable(false);
		rowTitle4.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_little));
		// With a null, empty, "0" or "1" unitsPerPiece the header shows the unit alone; otherwise
		// both go into the ddt_qnt_dialog_label format.
		if (qtyDialogFragment.unitsPerPiece == null || qtyDialogFragment.unitsPerPiece.isEmpty() || qtyDialogFragment.unitsPerPiece.equalsIgnoreCase("0") || qtyDialogFragment.unitsPerPiece.equalsIgnoreCase("1"))
			rowTitle4.setText(qtyDialogFragment.unit);
		else
			rowTitle4.setText(String.format(res.getString(R.string.ddt_qnt_dialog_label), qtyDialogFragment.unit, qtyDialogFragment.unitsPerPiece));
		tr.addView(rowTitle4);
		
		TextView rowTitle5 = new TextView(qtyDialogFragment.getActivity());
		rowTitle5.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rowTitle5.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		rowTitle5.setGravity(Gravity.CENTER);
		rowTitle5.setTextIsSelectable(false);
		rowTitle5.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_little));
		// Left without text so it sits above each row's clear button.
		tr.addView(rowTitle5);
		
		qtyDialogFragment.headerTable.addView(tr);
	}
	
	/**
	 * Adds one lot row with id rowCounter (1-based, found later with findViewById). Its children
	 * are, in order: description, stock, optional pieces field, quantity field and clear button.
	 * Both EditTexts are always created and wired to the watchers, even when the pieces one is not
	 * added.
	 */
	static void addRow (QuantityDialogFragment qtyDialogFragment, Integer rowCounter, QuantityItemBean lotBean) {
		float scaleFactor = qtyDialogFragment.getActivity().getResources().getDisplayMetrics().density;
		int horizontalPadding = (int)(5 * scaleFactor + 0.5f);
		TableRow tr = new TableRow(qtyDialogFragment.getActivity());
		tr.setId(rowCounter);
		tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView cellContent1 = new TextView(qtyDialogFragment.getActivity());
		cellContent1.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		cellContent1.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		cellContent1.setGravity(Gravity.CENTER);
		cellContent1.setTextIsSelectable(false);
		cellContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, qtyDialogFragment.getResources().getDimension(R.dimen.text_size_little));
		cellContent1.setText(Html.fromHtml(lotBean.lottoDescrHtml));
		tr.addView(cellContent1);
		
		TextView cellContent2 = new TextView(qtyDialogFragment.getActivity());
		cellContent2.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		cellContent2.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		cellContent2.setGravity(Gravity.CENTER);
		cellContent2.setTextIsSelectable(false);
		cellContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, qtyDialogFragment.getResources().getDimension(R.dimen.text_size_little));
		// In F or L lot mode the stock cell shows the giac argument rather than the lot's own
		// lottoGiac.
		if (qtyDialogFragment.lottoMode.equalsIgnoreCase("F") || qtyDialogFragment.lottoMode.equalsIgnoreCase("L"))
			cellContent2.setText(qtyDialogFragment.giacLabel);
		else
			cellContent2.setText(lotBean.lottoGiac);
		tr.addView(cellContent2);
		
		EditText cellContent3 = new EditText(qtyDialogFragment.getActivity());
		EditText cellContent4 = new EditText(qtyDialogFragment.getActivity());
		TableRow.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		
		if (!qtyDialogFragment.pzxctEnabled.isEmpty() && qtyDialogFragment.pzxctEnabled.equalsIgnoreCase("1") && !qtyDialogFragment.pieceCount.equalsIgnoreCase("0")) {
			params.setMargins(0, 0, horizontalPadding, 0);
			cellContent3.setLayoutParams(params);
			cellContent3.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
			cellContent3.setBackgroundResource(R.drawable.edit_text);
			cellContent3.setGravity(Gravity.CENTER);
			cellContent3.setTextSize(TypedValue.COMPLEX_UNIT_PX, qtyDialogFragment.getResources().getDimension(R.dimen.text_size_little));
			cellContent3.setSingleLine();
			cellContent3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Pieces are lottoQnt divided by unitsPerPiece, rounded half up to a whole number,
			// then divided by pieceCount and truncated to one decimal. For example, 25 / 2 = 12.5
			// rounds to 13, and 13 / 6 = 2.1. A null, empty or zero unitsPerPiece counts as 1, as
			// in the header. pieceCount must parse as a non-zero number.
			BigDecimal pz = (new BigDecimal(lotBean.lottoQnt)).divide(DialogUtils.unitsPerPiece(qtyDialogFragment.unitsPerPiece), 0, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(qtyDialogFragment.pieceCount), 1, RoundingMode.DOWN).setScale(1, BigDecimal.ROUND_DOWN);
			cellContent3.setText(pz.toPlainString());
			tr.addView(cellContent3);
		}
		
		params.setMargins(horizontalPadding, 0, 0, 0);
		cellContent4.setLayoutParams(params);
		cellContent4.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		cellContent4.setBackgroundResource(R.drawable.edit_text);
		cellContent4.setGravity(Gravity.CENTER);
		cellContent4.setTextSize(TypedValue.COMPLEX_UNIT_PX, qtyDialogFragment.getResources().getDimension(R.dimen.text_size_little));
		cellContent4.setSingleLine();
		cellContent4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		tr.addView(cellContent4);
		
		ImageButton clearImageButton = new ImageButton(qtyDialogFragment.getActivity());
		clearImageButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Drawable img = qtyDialogFragment.getActivity().getResources().getDrawable(R.drawable.item_remove);
		clearImageButton.setImageDrawable(img);
		clearImageButton.setBackgroundColor(Color.TRANSPARENT);
		tr.addView(clearImageButton);
		
		qtyDialogFragment.quantityTable.addView(tr);
		
		clearImageButton.setOnClickListener(new ClearRowClickListener(qtyDialogFragment, cellContent3, cellContent4));
		
		// Text is set here, before the watchers are attached below, so prefilling the quantity or
		// the pieces neither raises the stock warning nor recomputes the other field. lottoQnt
		// must parse as a number.
		if (new BigDecimal(lotBean.lottoQnt).compareTo(new BigDecimal("0")) > 0)
			cellContent4.setText(lotBean.lottoQnt);
		
		// Stored before being attached, since each watcher reaches the other through these arrays.
		// QuantityWatcher watches the quantity field and also moves its cursor, reads the stock
		// cell and updates the pieces field.
		qtyDialogFragment.secondFieldWatchers[rowCounter - 1] = new QuantityWatcher(qtyDialogFragment, cellContent4, cellContent4, cellContent2, cellContent3, rowCounter - 1);
		qtyDialogFragment.firstFieldWatchers[rowCounter - 1] = new PieceWatcher(qtyDialogFragment, cellContent3, cellContent4, rowCounter - 1);
		
		cellContent3.addTextChangedListener(qtyDialogFragment.firstFieldWatchers[rowCounter - 1]);
		cellContent4.addTextChangedListener(qtyDialogFragment.secondFieldWatchers[rowCounter - 1]);
	}

}
