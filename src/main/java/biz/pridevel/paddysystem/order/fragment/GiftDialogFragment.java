/*
 * Shows a modal dialog with one table row per lot from the "objLotto" argument, where the user
 * types up to three gift quantities per lot, checks them against stock and an optional promo
 * limit, and reports the result back to the hosting activity. setArguments copies every input into
 * fields, and onCreateDialog builds the header and rows through createHeader and addRow. Each
 * row's DecimalTextWatchers warn while typing when a quantity exceeds the row's stock. The save
 * buttons run setLotto, which writes the typed values back into the shared QuantityItemBean list
 * and returns a status code that saveClickListener turns into dismissal, an overstock prompt or an
 * alert. Row ids 1..rowCount and fixed child positions tie the table built by addRow to the reads
 * in onCreateDialog and setLotto.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.pridevel.paddysystem.bean.QuantityItemBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GiftDialogFragment extends DialogFragment {
	final static String TAG = GiftDialogFragment.class.getSimpleName();
	
	/**
	 * Holds one result row of query 57 as strings; disposition and orderCode must parse as
	 * BigDecimal because setLotto compares them, and all four fill the case 2 warning text.
	 */
	final class PromoInfo {
		String promoId;
		String promoSummary;
		String disposition;
		String orderCode;

		public PromoInfo(String promoId, String promoSummary, String disposition, String orderCode) {
			this.promoId = promoId;
			this.promoSummary = promoSummary;
			this.disposition = disposition;
			this.orderCode = orderCode;
		}
	}

    /**
     * Called by setLotto only after every check passes, with the list whose lottoOma1..3 values
     * now carry the saved quantities and the overstock choice in force at that moment.
     */
    public interface QuantityCheckListener {
        public void onQuantityChecked(ArrayList<QuantityItemBean> lottoItems, boolean overstockAllowed);
    }

    // interface
	QuantityCheckListener listener;

    // DB
	DatabaseHelper database;

    // Views
	TableLayout headerTable, giftTable;
	private Button save1Button, save2Button, cancel1Button, cancel2Button;
	private TextView infoLabel;
	OptionsManager settings;

    // TextWatcher
    DecimalTextWatcher oma1Watcher, oma2Watcher, oma3Watcher;

    // gift dialog
	String movementOutput,
            giacCode, oma1Value, oma2Value, oma3Value, lottoMode,
			customerId, destinationId,
			articleId, quantity, promoId;
    /**
     * A value above zero enables a column: oma1 drives the fifth row child, oma2 the fourth and
     * oma3 the third, so these flags and the child indices in setLotto and onCreateDialog must
     * change together.
     */
    int oma1Enabled, oma2Enabled, oma3Enabled;
	private String oma1Info, oma2Info, oma3Info;
	/**
	 * Filled by the promo query in setLotto and read by saveClickListener for the case 2 message,
	 * so it must be set whenever setLotto returns 2.
	 */
	PromoInfo promo = null;
    /**
     * Starts from the "V1004_OVERSTOCK" argument and can be switched by the buttons of
     * overstockWarning; while true, setLotto skips every stock check that would return 1.
     */
    boolean overstockAllowed;
	/**
	 * Set false before each promo check and true inside it when the ordered promo quantity exceeds
	 * what is available.
	 */
	public boolean overstockWarned;
    /**
     * Row i of giftTable maps to index i - 1 of this list, which setLotto mutates in place before
     * passing it to the listener.
     */
    ArrayList<QuantityItemBean> lottoItems;

	/**
	 * Static, so every instance of this dialog shares one counter; onCreateDialog resets it to 0
	 * before building rows and setLotto loops up to it.
	 */
	static int rowCount;

	public GiftDialogFragment() {
		database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
	}

	// Accepts the quantity parameters:
	@Override
	public void setArguments(Bundle args) {
		// Every argument is copied into fields here, so arguments must be set before
		// onCreateDialog runs; a missing string key leaves its field null.
		super.setArguments(args);

        lottoItems = args.getParcelableArrayList("objLotto");

		movementOutput = args.getString("movmagaout");

		oma1Enabled = args.getInt("oma1enabled");
		oma2Enabled = args.getInt("oma2enabled");
		oma3Enabled = args.getInt("oma3enabled");

		oma1Info = args.getString("oma1info");
		oma2Info = args.getString("oma2info");
		oma3Info = args.getString("oma3info");

		// "F" or "L" (any case) switches the table to a single automatic-lot row in onCreateDialog
		// and to showing giacCode as that row's stock in addRow.
		lottoMode = args.getString("glottoout");
		oma1Value = args.getString("oma1");
		oma2Value = args.getString("oma2");
		oma3Value = args.getString("oma3");
        giacCode = args.getString("giac");

		customerId = args.getString("cliente_id");
		destinationId = args.getString("destinazione_id");
		articleId = args.getString("articolo_id");
		quantity = args.getString("qnt");
		promoId = args.getString("promo_id");

		overstockAllowed = args.getBoolean("V1004_OVERSTOCK");
	}

	/**
	 * Builds the untitled dialog, fills the lot table, and moves focus to the first enabled
	 * quantity field of row 1.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Verifies the Activity implements the listener
		try {
			// If the activity does not implement QuantityCheckListener the cast fails and listener
			// stays null.
			listener = (QuantityCheckListener) getActivity();
		} catch (ClassCastException e) {
			// the listener stays unset
		}

		// display options
		settings = new OptionsManager(getActivity());

        Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_gift_dialog);
		// Touching outside does not close the dialog; only the cancel buttons or a successful save
		// dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		
		// initialization
		headerTable = (TableLayout) dialog.findViewById(R.id.gift_header_table);
		giftTable = (TableLayout) dialog.findViewById(R.id.gift_table);
		infoLabel = (TextView) dialog.findViewById(R.id.gift_info_label);
		save1Button = (Button) dialog.findViewById(R.id.gift_save1_button);
		save2Button = (Button) dialog.findViewById(R.id.gift_save2_button);
		cancel1Button = (Button) dialog.findViewById(R.id.gift_cancel1_button);
		cancel2Button = (Button) dialog.findViewById(R.id.gift_cancel2_button);

		// Masking with 0xFFFFFF drops the alpha byte so the color fits an HTML font tag, e.g.
		// 0xFF2E7D32 becomes "#2E7D32".
		String hexColor = String.format("#%06X",
					(0xFFFFFF & getResources().getColor(R.color.puddy_green)));
		String label = "&nbsp;<font color='" + hexColor + "'><b>" + articleId + "</b></font>";
		infoLabel.setText(Html.fromHtml("" + getResources().getString(R.string.code_quantity_label)
					+ label));

		// Both save buttons run the same validation path in saveClickListener.
		save1Button.setOnClickListener(saveClickListener);
		save2Button.setOnClickListener(saveClickListener);

		cancel1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		cancel2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Fill Lotto table
		if (lottoItems != null) {
			// onCreateDialog runs on the UI thread, and runOnUiThread executes its Runnable at
			// once when already there, so the rows exist before the focus lookup of row id 1
			// below.
			final ProgressDialog dialogProgress = new ProgressDialog(getActivity());
			dialogProgress.setMessage(getResources().getString(R.string.wait_label));
	        
	        // Run a task in the UI thread
 	        getActivity().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	// Start the modal progress dialog
                    dialogProgress.show();
		    		headerTable.removeAllViews();
					createHeader();

					// reset table rows
		    		giftTable.removeAllViews();
					giftTable.setVisibility(View.VISIBLE);
					// Row ids restart at 1 so that findViewById(i) in setLotto and the focus code
					// hit the rows built here.
					rowCount = 0;

					// list lotto items
                    for (QuantityItemBean item : lottoItems) {
						// In automatic FIFO/LIFO mode only the first item gets a row: its label is
						// replaced and its three quantities come from the oma arguments, then the
						// loop stops.
						if (lottoMode.equalsIgnoreCase("F") || lottoMode.equalsIgnoreCase("L")) {
							item.lottoDescrHtml = (lottoMode.equalsIgnoreCase("F") ? "A-FIFO" : "A-LIFO");
							item.lottoOma1 = oma1Value;
							item.lottoOma2 = oma2Value;
							item.lottoOma3 = oma3Value;
							addRow(++rowCount, item);
							break;
						}
						// Otherwise each item gets a row, ids 1..n in list order; an empty list
						// leaves rowCount at 0 and no row with id 1.
						addRow(++rowCount, item);
					}
					// Stops the modal progress dialog
					if (dialogProgress.isShowing()) {
						dialogProgress.dismiss();
					}
        		}
    		});
        }

        // edit-text focus handling
        TableRow lotRow = (TableRow) giftTable.findViewById(1);

        // When any quantity column is editable the soft keyboard is forced open with the dialog.
        if (oma1Enabled > 0 || oma2Enabled > 0 || oma3Enabled > 0) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Focus goes to the first row's field for the highest-priority enabled column: oma1 at
        // child 4, then oma2 at child 3, then oma3 at child 2.
        if (lotRow == null) {
            // no rows were built, so there is no field to focus
        }
        else if (oma1Enabled > 0) {
            EditText giftEdit = (EditText) lotRow.getChildAt(4);
            giftEdit.requestFocus();
        }
        else if (oma2Enabled > 0) {
            EditText giftEdit = (EditText) lotRow.getChildAt(3);
            giftEdit.requestFocus();
        }
        else if (oma3Enabled > 0) {
            EditText giftEdit = (EditText) lotRow.getChildAt(2);
            giftEdit.requestFocus();
        }

		return dialog;
	}
	
	/**
	 * Builds one header row with six cells whose order matches the six children addRow puts in
	 * each lot row.
	 */
	private void createHeader() {
		float scale = getActivity().getResources().getDisplayMetrics().density;
		
		// Header
		TableRow headerRow = new TableRow(getActivity());
		headerRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView lottoLabelHeader = new TextView(getActivity());
		TextView giacLabelHeader = new TextView(getActivity());
		TextView intestaLabelHeader = new TextView(getActivity());
		TextView sost1LabelHeader = new TextView(getActivity());
		TextView sost2LabelHeader = new TextView(getActivity());
		TextView removeLabelHeader = new TextView(getActivity());
		
		// Converts 5 dp to pixels with rounding, e.g. density 1.5 gives 5 * 1.5 + 0.5 = 8.0, so 8
		// px; density 2.0 gives 10.5, so 10 px.
		int paddingPx = (int) (5 * scale + 0.5f);

        // Width 0 with weight 1.0 on every cell splits the row evenly, keeping header and row
        // columns aligned.
        lottoLabelHeader.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		lottoLabelHeader.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        lottoLabelHeader.setGravity(Gravity.CENTER);
        lottoLabelHeader.setTextIsSelectable(false);
        lottoLabelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
        lottoLabelHeader.setText(getResources().getString(R.string.ddt_lotto_label));

        headerRow.addView(lottoLabelHeader);

        giacLabelHeader.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        giacLabelHeader.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        giacLabelHeader.setGravity(Gravity.CENTER);
        giacLabelHeader.setTextIsSelectable(false);
        giacLabelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
        giacLabelHeader.setText(getResources().getString(R.string.ddt_giac_label));

        headerRow.addView(giacLabelHeader);

        intestaLabelHeader.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        intestaLabelHeader.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        intestaLabelHeader.setGravity(Gravity.CENTER);
        intestaLabelHeader.setTextIsSelectable(false);
        intestaLabelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
        // The third column title is read from the "V1004_OMG3_INTESTA" option instead of a string
        // resource.
        intestaLabelHeader.setText(settings.getOption("V1004_OMG3_INTESTA"));

        headerRow.addView(intestaLabelHeader);

        sost1LabelHeader.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        sost1LabelHeader.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        sost1LabelHeader.setGravity(Gravity.CENTER);
		sost1LabelHeader.setTextIsSelectable(false);
		sost1LabelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
		sost1LabelHeader.setText(getResources().getString(R.string.sost_gift_label));

		headerRow.addView(sost1LabelHeader);

		sost2LabelHeader.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		sost2LabelHeader.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		sost2LabelHeader.setGravity(Gravity.CENTER);
		sost2LabelHeader.setTextIsSelectable(false);
		sost2LabelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
		sost2LabelHeader.setText(getResources().getString(R.string.oma_gift_label));

		headerRow.addView(sost2LabelHeader);

		// Left without text because it sits above the remove buttons.
		removeLabelHeader.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        removeLabelHeader.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        removeLabelHeader.setGravity(Gravity.CENTER);
        removeLabelHeader.setTextIsSelectable(false);
        removeLabelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));

        headerRow.addView(removeLabelHeader);

        headerTable.addView(headerRow);
	}
	
	/**
	 * Appends one lot row whose child order is lot label, stock, oma3, oma2, oma1, remove button;
	 * setLotto and the focus code read children by these positions.
	 */
	private void addRow(Integer id, QuantityItemBean item) {
		float scale = getActivity().getResources().getDisplayMetrics().density;

		TableRow lotRow = new TableRow(getActivity());
		// The id is the 1-based position later used by setLotto to find the row and its list item.
		lotRow.setId(id);
		lotRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		final TextView lottoView = new TextView(getActivity());
		final TextView giacView = new TextView(getActivity());
		final EditText intestaView = new EditText(getActivity());
		final EditText sost1View = new EditText(getActivity());
		final EditText sost2View = new EditText(getActivity());
		ImageButton removeButton = new ImageButton(getActivity());
		
		int paddingPx = (int) (5 * scale + 0.5f);
		
		lottoView.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		lottoView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		lottoView.setGravity(Gravity.CENTER);
		lottoView.setTextIsSelectable(false);
		lottoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
		lottoView.setText(Html.fromHtml(item.lottoDescrHtml));

		lotRow.addView(lottoView);

        giacView.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        giacView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        giacView.setGravity(Gravity.CENTER);
        giacView.setTextIsSelectable(false);
        giacView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
		// AUTOMATIC LOTTO SELECTION
		if (lottoMode.equalsIgnoreCase("F") || lottoMode.equalsIgnoreCase("L"))
        	giacView.setText(giacCode);
		else
        	giacView.setText(item.lottoGiac);

        // The stock text is parsed as BigDecimal by the watchers and by setLotto, so giacCode or
        // lottoGiac must hold a decimal string.
        lotRow.addView(giacView);

		// One LayoutParams instance is passed to all three edit fields, with its margins changed
		// between uses.
		TableRow.LayoutParams etLayout = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		etLayout.setMargins(0, 0, paddingPx, 0);

        intestaView.setLayoutParams(etLayout);
        intestaView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        intestaView.setGravity(Gravity.CENTER);
        intestaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
        intestaView.setSingleLine();
		intestaView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Disabled columns swap to a plain item_text_view background so they read as static text.
        if (oma3Enabled == 0) {
            intestaView.setEnabled(false);
            intestaView.setBackgroundResource(R.drawable.item_text_view);
        }
        else {
            intestaView.setEnabled(true);
            intestaView.setBackgroundResource(R.drawable.edit_text);
        }

        lotRow.addView(intestaView);

		etLayout.setMargins(paddingPx, 0, paddingPx, 0);

        sost1View.setLayoutParams(etLayout);
        sost1View.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        sost1View.setBackgroundResource(R.drawable.edit_text);
		sost1View.setGravity(Gravity.CENTER);
        sost1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
        sost1View.setSingleLine();
		sost1View.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The middle quantity field follows oma2Enabled.
        if (oma2Enabled == 0) {
            sost1View.setEnabled(false);
            sost1View.setBackgroundResource(R.drawable.item_text_view);
        }
        else {
            sost1View.setEnabled(true);
            sost1View.setBackgroundResource(R.drawable.edit_text);
        }

		lotRow.addView(sost1View);

		etLayout.setMargins(paddingPx, 0, 0, 0);

		sost2View.setLayoutParams(etLayout);
		sost2View.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		sost2View.setBackgroundResource(R.drawable.edit_text);
		sost2View.setGravity(Gravity.CENTER);
		sost2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
		sost2View.setSingleLine();
		sost2View.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The last quantity field follows oma1Enabled.
        if (oma1Enabled == 0) {
            sost2View.setEnabled(false);
            sost2View.setBackgroundResource(R.drawable.item_text_view);
        }
        else {
            sost2View.setEnabled(true);
            sost2View.setBackgroundResource(R.drawable.edit_text);
        }

		lotRow.addView(sost2View);

		removeButton.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        removeButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.item_remove));
		removeButton.setBackgroundColor(Color.TRANSPARENT);

        lotRow.addView(removeButton);

        giftTable.addView(lotRow);

		// Clearing the fields fires the watchers with empty text, which they ignore, and a later
		// save writes "0" for each cleared value.
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clear all the quantities of the row
				intestaView.getText().clear();
				sost1View.getText().clear();
				sost2View.getText().clear();
			}
		});

        // fill with current values
		if (new BigDecimal(item.lottoOma1).compareTo(BigDecimal.ZERO) > 0)
        	sost2View.setText(item.lottoOma1);
		// Each stored lottoOma value must be a parsable decimal string here; only values above
		// zero are shown, so "0" leaves the field empty.
		if (new BigDecimal(item.lottoOma2).compareTo(BigDecimal.ZERO) > 0)
        	sost1View.setText(item.lottoOma2);
		if (new BigDecimal(item.lottoOma3).compareTo(BigDecimal.ZERO) > 0)
        	intestaView.setText(item.lottoOma3);

		// listen for qty changes.
		oma1Watcher = new DecimalTextWatcher(sost2View) {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextNormalized(TextView v, String s) {
				// Warns but never blocks: the typed value is compared with the row's stock, and
				// the alert shows only when movementOutput is not "0".
				String giacStr = giacView.getText().toString();
				String value = sost2View.getText().toString();

				if (!value.isEmpty()) {
					BigDecimal bValue = new BigDecimal(value);
					BigDecimal bGiac = new BigDecimal(giacStr);

					String quantityMsg = String.format(getResources().getString(R.string.stock_quantity_label), bGiac);

					// For example, with stock 10 typing 12 shows the stock message formatted with
					// 10, while typing 10 shows nothing.
					if (bValue.compareTo(bGiac) > 0) {
						if (!movementOutput.equalsIgnoreCase("0")) {
							String title = getResources().getString(R.string.warn_title);

							DialogUtils.showAlert(getActivity(), title, quantityMsg);

							sost2View.setSelection(sost2View.getText().length());
						}
					}
					// Keeps the caret at the end of the text after normalization or the alert.
					sost2View.setSelection(sost2View.getText().length());
				}
			}
		};

		oma2Watcher = new DecimalTextWatcher(sost1View) {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextNormalized(TextView v, String s) {
				// Same warning rule as the oma1 watcher, applied to the oma2 field.
				String giacStr = giacView.getText().toString();
				String value = sost1View.getText().toString();

				if (!value.isEmpty()) {
					BigDecimal bValue = new BigDecimal(value);
					BigDecimal bGiac = new BigDecimal(giacStr);

					String quantityMsg = String.format(getResources().getString(R.string.stock_quantity_label), bGiac);

					if (bValue.compareTo(bGiac) > 0) {
						if (!movementOutput.equalsIgnoreCase("0")) {
							String title = getResources().getString(R.string.warn_title);

							DialogUtils.showAlert(getActivity(), title, quantityMsg);

							sost1View.setSelection(sost1View.getText().length());
						}
					}
					sost1View.setSelection(sost1View.getText().length());
				}
			}
		};

		oma3Watcher = new DecimalTextWatcher(intestaView) {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextNormalized(TextView v, String s) {
				// Same warning rule as the oma1 watcher, applied to the oma3 field.
				String giacStr = giacView.getText().toString();
				String value = intestaView.getText().toString();

				if (!value.isEmpty()) {
					BigDecimal bValue = new BigDecimal(value);
					BigDecimal bGiac = new BigDecimal(giacStr);

					String quantityMsg = String.format(getResources().getString(R.string.stock_quantity_label), bGiac);

					if (bValue.compareTo(bGiac) > 0) {
						if (!movementOutput.equalsIgnoreCase("0")) {
							String title = getResources().getString(R.string.warn_title);

							DialogUtils.showAlert(getActivity(), title, quantityMsg);

							intestaView.setSelection(intestaView.getText().length());
						}
					}
					intestaView.setSelection(intestaView.getText().length());
				}
			}
		};

		// Watchers are attached only after the prefill above, so existing values do not raise
		// stock alerts; the three fields on this class are overwritten by each row, but every view
		// keeps its own watcher.
		sost2View.addTextChangedListener(oma1Watcher);
		sost1View.addTextChangedListener(oma2Watcher);
		intestaView.addTextChangedListener(oma3Watcher);
	}
	
	/**
	 * Validates every row and writes accepted quantities into lottoItems; returns 0 on success
	 * (after calling the listener), 1 for a stock breach, 2 when the promo limit is exceeded, and
	 * 3 for a non-numeric entry.
	 */
	private int setLotto() {
		TableRow lotRow;
		TextView giacView;
		EditText oma1View, oma2View, oma3View;
		String oma1Str, oma2Str, oma3Str, giacStr;

		// Rows are checked in order and the method returns at the first failure, so items of
		// earlier rows, and earlier columns of the same row, may already hold the new values.
		for (int i = 1; i <= rowCount; i++) {
			lotRow = (TableRow) giftTable.findViewById(i);

            // Child positions follow addRow: 1 is stock, 4 is oma1, 3 is oma2 and 2 is oma3.
            giacView = (TextView) lotRow.getChildAt(1);
			oma1View = (EditText) lotRow.getChildAt(4);
			oma2View = (EditText) lotRow.getChildAt(3);
			oma3View = (EditText) lotRow.getChildAt(2);

			giacStr = giacView.getText().toString();
            oma1Str = oma1View.getText().toString();
            oma2Str = oma2View.getText().toString();
            oma3Str = oma3View.getText().toString();

			BigDecimal stock = new BigDecimal(giacStr);

			BigDecimal gift1 = BigDecimal.ZERO;
			BigDecimal gift2 = BigDecimal.ZERO;
			BigDecimal gift3 = BigDecimal.ZERO;

			// Non-empty input must pass DialogUtils.isNumeric before it is parsed. Otherwise
			// the save stops with 3.
			if (!oma1Str.isEmpty()) {
				/* Verify the value format */
				if (!DialogUtils.isNumeric(oma1Str)) {
					// A non-empty value that fails DialogUtils.isNumeric stops the save before
					// BigDecimal parsing could throw.
					return 3;
				}

				gift1 = new BigDecimal(oma1Str);

				// Only positive values are written back; zero or a negative value leaves the
				// stored lottoOma1 as it was but still counts in giftTotal.
				if (gift1.compareTo(BigDecimal.ZERO) > 0) {
					// OVERSTOCK NOT ALLOWED
					if (!overstockAllowed && gift1.compareTo(stock) > 0
								&& !movementOutput.equalsIgnoreCase("0")) {
						// A single column above stock fails only when overstock is not allowed and
						// movementOutput is not "0".
						return 1;
					}
					lottoItems.get(i - 1).lottoOma1 = gift1.toPlainString();
				}
			} else {
                // An emptied field resets a non-empty stored value to "0".
                if (lottoItems.get(i - 1).lottoOma1.length() > 0) {
                    lottoItems.get(i - 1).lottoOma1 = "0";
                }
            }

			if (!oma2Str.isEmpty()) {
				/* Verify the value format */
				if (!DialogUtils.isNumeric(oma2Str)) {
					return 3;
				}

				gift2 = new BigDecimal(oma2Str);
				if (gift2.compareTo(BigDecimal.ZERO) > 0) {
					// OVERSTOCK NOT ALLOWED
					if (!overstockAllowed && gift2.compareTo(stock) > 0
                            && !movementOutput.equalsIgnoreCase("0")) {
						return 1;
					}
					lottoItems.get(i - 1).lottoOma2 = gift2.toPlainString();
				}
			} else {
                if (lottoItems.get(i - 1).lottoOma2.length() > 0) {
                    lottoItems.get(i - 1).lottoOma2 = "0";
                }
            }

			if (!oma3Str.isEmpty()) {
				/* Verify the value format */
				if (!DialogUtils.isNumeric(oma3Str)) {
					return 3;
				}

				gift3 = new BigDecimal(oma3Str);
				if (gift3.compareTo(BigDecimal.ZERO) > 0) {

					// OVERSTOCK NOT ALLOWED
					if (!overstockAllowed && gift3.compareTo(stock) > 0
                            && !movementOutput.equalsIgnoreCase("0")) {
						return 1;
					}

					lottoItems.get(i - 1).lottoOma3 = gift3.toPlainString();
				}
			} else {
                if (lottoItems.get(i - 1).lottoOma3.length() > 0) {
                    lottoItems.get(i - 1).lottoOma3 = "0";
                }
            }

			// ADDED ALL OMA VALUES in ONE
			BigDecimal giftTotal = gift1.add(gift2).add(gift3);

			// VERIFY OVERSTOCK WARNING
			if (!overstockAllowed && giftTotal.compareTo(BigDecimal.ZERO) > 0
                    && giftTotal.compareTo(stock) > 0 && !movementOutput.equalsIgnoreCase("0")) {
				// The three columns together must not exceed stock, e.g. stock 10 with 6 + 5 + 0 =
				// 11 returns 1 even though each column alone fits.
				return 1;
			}

			// lottoQnt must be a decimal string; it is the quantity already taken from this lot.
			String lotQuantityText = lottoItems.get(i - 1).lottoQnt;

			// VERIFY SUM LOTTO QUANTITY AND ADDED GIFT VS. GIAC QUANTITY
			BigDecimal lotQuantity = new BigDecimal(lotQuantityText);

			// Gifts plus the lot quantity must also fit, e.g. stock 10, gifts 3 + 2 = 5 and
			// lottoQnt 6 give 11 > 10, so 1; with no gifts this check is skipped.
			if (!overstockAllowed && giftTotal.compareTo(BigDecimal.ZERO) > 0
                    && giftTotal.add(lotQuantity).compareTo(stock) > 0 && !movementOutput.equalsIgnoreCase("0")) {
				return 1;
			}
		}
		// Cleared before the promo check so a result from an earlier save does not carry over.
		overstockWarned = false;

		// Verify the oma quantity against the available promo quantity
		if (!oma1Info.equalsIgnoreCase("0")) {
			// Run a task in the UI thread 
    		getActivity().runOnUiThread(new Runnable() {
		    	// setLotto runs from a click on the UI thread, so this Runnable executes at once
		    	// and overstockWarned is final before the check below reads it.
		    	@Override
		    	public void run() {
					/* Sum of all Oma Quantity */
					BigDecimal boma1total = new BigDecimal(BigDecimal.ZERO.toPlainString());

					// Sums lottoOma1 over every item in the list, not only displayed rows, so each
					// value must parse as a decimal.
					for (QuantityItemBean item : lottoItems) {
						boma1total = boma1total.add(new BigDecimal(item.lottoOma1));
					}

					// The nine values fill query 57's parameters in this order; destination,
					// customer and article appear twice.
					String qry_args[] = {
							boma1total.toPlainString(),
							destinationId,
							customerId,
							articleId,
							promoId,
							quantity,
							destinationId,
							customerId,
							articleId
					};

					// No row means no promo applies, leaving overstockWarned false and the save
					// continuing.
					Cursor result_set = database.runQuery(57, qry_args);

					/* if Omaggi Qty from a Promo */
					if (result_set != null && result_set.getCount() > 0) {

						promo = new PromoInfo(
								result_set.getString(result_set.getColumnIndex("omaggi_promo_id")),
								result_set.getString(result_set.getColumnIndex("omaggi_promo_summary")),
								result_set.getString(result_set.getColumnIndex("oma_dispo")),
								result_set.getString(result_set.getColumnIndex("oma_ord"))
						);

						BigDecimal promo_disposition = new BigDecimal(promo.disposition);
						BigDecimal promo_orderCode = new BigDecimal(promo.orderCode);

						// The ordered promo quantity above the available one flags the limit as
						// exceeded.
						if (promo_orderCode.compareTo(promo_disposition) > 0) {
							overstockWarned = true;
						}
					}
					if (result_set != null) {
						result_set.close();
					}
				}
			});

			// On a promo breach every item's oma1 is reset to "0" and status 2 is returned,
			// leaving promo set for the warning text.
			if (overstockWarned) {
				for (QuantityItemBean lotto : lottoItems) {
					lotto.lottoOma1 = "0";
				}
				return 2;
			}
		}
		// Reached only when every check passed; listener must be set here.
		listener.onQuantityChecked(lottoItems, overstockAllowed);

		return 0;
	}
	
	/**
	 * Shows the stock warning for status 1; its buttons only change overstockAllowed, so the user
	 * has to press save again to retry.
	 */
	private void overstockWarning(String title) {
		AlertDialog.Builder warningDialog = new AlertDialog.Builder(getActivity());
		warningDialog.setIcon(android.R.drawable.ic_dialog_alert);
		warningDialog.setCancelable(true);
		warningDialog.setTitle(R.string.warn_title);
		warningDialog.setMessage(title);
		warningDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Acknowledging keeps overstock forbidden for the next save.
                overstockAllowed = false;
			}
		});
		// The override button is offered only when the "V1004_OVERSTOCK" option is not "0".
		if (!settings.getOption("V1004_OVERSTOCK").equalsIgnoreCase("0")) {
			warningDialog.setNeutralButton(R.string.overstock_label,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder overstockWarningDialog = new AlertDialog.Builder(
										getActivity());
							overstockWarningDialog.setIcon(android.R.drawable.ic_dialog_alert);
							overstockWarningDialog.setCancelable(false);
							overstockWarningDialog.setTitle(R.string.warn_title);
							overstockWarningDialog.setMessage(getResources().getString(R.string.overstock_warn_label));
							overstockWarningDialog.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
                                            // Confirming lets the next save skip the stock checks
                                            // that return 1.
                                            overstockAllowed = true;
										}
									});
							overstockWarningDialog.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
                                            overstockAllowed = false;
										}
									});
							overstockWarningDialog.show();

						}
					});
		}
		// The builder's show does not block, so this method returns while the dialog is still
		// open.
		warningDialog.show();
	}

    /**
     * Maps the status codes of setLotto to UI actions; the dialog closes only on 0.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int result_flag = setLotto();

            switch (result_flag) {
                case 0:
                    dismiss();
                    break;
                case 1:
                    overstockWarning(getResources().getString(R.string.giac_quantity_label));
                    break;
                // The message uses the promo fields set by query 57 in the same setLotto call.
                case 2:
                    // Get the Desc of the Promo
                    String warning_msg = String.format(getResources().getString(R.string.check_oma_warn_label),
                            promo.disposition, promo.orderCode, promo.promoSummary, promo.promoId);

                    DialogUtils.showAlert(getActivity(), getResources().getString(R.string.warn_title), warning_msg);
                    break;
                // The numeric-format alert is shown without a title.
                case 3:
                    DialogUtils.showAlert(getActivity(), null, getResources().getString(R.string.numeric_pattern_warn_label));
                    break;
            }
        }
    };
}
