/*
 * Builds a dialog where the user adds and removes return entries for one article. setArguments
 * unpacks the bundle: the existing item list, the lot lists (split on commas) and the filter
 * values for the causale query. onCreateDialog then builds the views and fills the causale spinner
 * from the database. Its selection listener copies the chosen causale row into fields that the add
 * and save paths read. Each entry is built from the quantity field, the selected lot and the
 * cached causale. It becomes a table row and an item in returnItems, and after every add, delete
 * or save the whole list goes to the host activity through ReturnsListener.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.pridevel.paddysystem.bean.ReturnItemBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ReturnDialogFragment extends DialogFragment {

    private static final String TAG = ReturnDialogFragment.class.getSimpleName();
    
    private TableLayout returnsTable;
    private TextView infoLabel;
    private TextView umisuLabel;
    private EditText quantityEdit;
    private Spinner causaleSpinner;
    private Spinner lotSpinner;
    private Button saveButton1, saveButton2;
	private Button cancelButton1, cancelButton2;
	private ImageButton addButton;
	
	/**
	 * The list comes from the "objReso" argument. This same instance is changed in place and
	 * handed to the listener after every change.
	 */
	private ArrayList<ReturnItemBean> returnItems;
	/**
	 * Static, so every instance of the dialog shares one counter. It becomes the id of each new
	 * row, and populateRows resets it to 0.
	 */
	private static int rowCount;
	
	private String articleId;
	private String docType;
	private String causaleIn;
	/**
	 * Parallel arrays indexed by the lot spinner position. The spinner shows lottoDescriptions, so
	 * lottoTransitCodes needs at least as many entries; lottoDetails may be shorter.
	 */
	private String[] lottoTransitCodes;
	private String[] lottoDescriptions;
	private String[] lottoDetails;
	private String relationType;
	private String lottoCode;	
	private String umisuText;

	/**
	 * Copied from the selected causale cursor row by the spinner listener. They stay null until a
	 * row is selected.
	 */
	private String causaleCode;
	private String causaleDescr;
	private String cashMovement;
	private String stockMovement;
	
	private DatabaseHelper database;
	
	private ReturnsListener listener;
    
    /**
     * Receives the full current list after each add, delete or save.
     */
    public interface ReturnsListener {
        void onReturnsChanged(ArrayList<ReturnItemBean> list);
    }
	
	public ReturnDialogFragment() {
		database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
	}
	
	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		
		// All three lot strings must be present, because split is called on them directly. For
		// example "A,B" splits into {"A","B"}.
		returnItems = bundle.getParcelableArrayList("objReso");
		docType = bundle.getString("doctipoin");
		causaleIn = bundle.getString("causalein");
		lottoTransitCodes = bundle.getString("lottotransit").split(",");
		lottoDescriptions = bundle.getString("lottotransit_descr").split(",");
		lottoDetails = bundle.getString("lottotransit_dasca").split(",");
		umisuText = bundle.getString("umisu");
		articleId = bundle.getString("articolo_id");
		lottoCode = bundle.getString("glottoin");
		relationType = bundle.getString("tiporel");
		
		if (lottoTransitCodes.length != 0) {
			lottoTransitCodes[0].equalsIgnoreCase("nd");
		}
	}

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
		try {
			// If the activity does not implement the interface, listener stays null.
			listener = (ReturnsListener) getActivity();
		} catch (ClassCastException e) {
			// the activity does not implement ReturnsListener
		}
		
		// create your dialog fragment
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_return_dialog);
		dialog.setCanceledOnTouchOutside(false);
		
		returnsTable = (TableLayout) dialog.findViewById(R.id.returns_table);
		umisuLabel = (TextView) dialog.findViewById(R.id.umisu_return_label);
		infoLabel = (TextView) dialog.findViewById(R.id.return_info_label);
		causaleSpinner = (Spinner) dialog.findViewById(R.id.causale_edit_spinner);
		lotSpinner = (Spinner) dialog.findViewById(R.id.lot_edit_spinner);
		quantityEdit = (EditText) dialog.findViewById(R.id.return_edit_dialog);
		
        saveButton1 = (Button) dialog.findViewById(R.id.return_save1_button);
        saveButton2 = (Button) dialog.findViewById(R.id.return_save2_button);
        cancelButton1 = (Button) dialog.findViewById(R.id.return_cancel1_button);
        cancelButton2 = (Button) dialog.findViewById(R.id.return_cancel2_button);
		
		addButton = (ImageButton) dialog.findViewById(R.id.add_return_dialog);
		
		// Masks the color resource to its low 24 bits and formats it as six hex digits, dropping
		// the alpha, so 0xFF4CAF50 becomes "#4CAF50". The article id is wrapped in bold in that
		// color.
		String colortag = "&nbsp;<font color='"
				+ String.format("#%06X", (0xFFFFFF & getResources().getColor(
						R.color.puddy_green)))
				+ "'><b>"
				+ articleId
				+ "</b></font>";
		
		infoLabel.setText(Html.fromHtml(getResources().getString(R.string.code_quantity_label) + colortag));
		umisuLabel.setText(umisuText);

		quantityEdit.requestFocus();

		// The spinner position chosen here is the index used into all three lot arrays when an
		// item is built.
		ArrayAdapter<String> lottoAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				lottoDescriptions);
		lottoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		lotSpinner.setAdapter(lottoAdapter);
		
		// show the keyboard for the quantity field
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Both save buttons share one listener, so they behave the same.
		saveButton1.setOnClickListener(saveClickListener);
		saveButton2.setOnClickListener(saveClickListener);
		
		// cancel dialog
		cancelButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// cancel dialog
		cancelButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty quantity shows a warning, a numeric one is added, and anything else
                // gets the numeric-format warning. The dialog stays open in every case.
                if (TextUtils.isEmpty(quantityEdit.getText().toString().trim())) {
                    DialogUtils.showAlert(
                            getActivity(),
                            null,
                            getResources().getString(
                                    R.string.warn_empty_field));
                } else if (DialogUtils.isNumeric(quantityEdit.getText().toString().trim())) {
                    String quantity = quantityEdit.getText().toString().trim();
                    int lotIndex = lotSpinner.getSelectedItemPosition();					
                    String lotCode = lottoTransitCodes[lotIndex];
                    String lotDescr = lottoDescriptions[lotIndex];
                    String lotDett = "";				
                    // A detail is optional: a missing index, null or empty entry leaves lotDett as
                    // "".
                    if(lotIndex < lottoDetails.length) {
                        if(lottoDetails[lotIndex] != null) {
                            if(!lottoDetails[lotIndex].isEmpty())
                                lotDett = lottoDetails[lotIndex];
                        }
                    }
                            
                    // The causale values are whatever the causale spinner last selected.
                    ReturnItemBean item = new ReturnItemBean(quantity, lotCode, lotDett, lotDescr, causaleCode, causaleDescr, cashMovement, stockMovement);
		            // make sure returnsTable is visible
		            if(returnsTable.getVisibility() == TableLayout.GONE) 
		                returnsTable.setVisibility(TableLayout.VISIBLE);
		            
		            // Incremented before addRow, so row ids start at 1.
		            rowCount++;
		            addRow(rowCount, item);
		            // addRow has already cleared the quantity field. The item keeps its own copy
		            // of the quantity string.
		            returnItems.add(item);
		            // pass data back to caller activity
		            listener.onReturnsChanged(returnItems);
                } else {
                    DialogUtils.showAlert(
                            getActivity(),
                            null,
                        getResources().getString(
                                R.string.numeric_pattern_warn_label));
                }
            }
            
        });

		// populate the Spinner
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// relationType is wrapped in percent signs, so "X" becomes "%X%".
				String[] selArgs = { docType, causaleIn, "%" + relationType + "%" };
				Cursor causaleCursor = database.runQuery(19, selArgs);
		        SimpleCursorAdapter causaleCursorAdapter = new SimpleCursorAdapter(getActivity(),
		                android.R.layout.simple_spinner_item, 
		                causaleCursor, 
		                new String[] { "causaledescr" }, 
		                new int[] { android.R.id.text1 },
		                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		        causaleCursorAdapter
		            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				causaleSpinner.setAdapter(causaleCursorAdapter);
			}
			
		});
	
		// set spinner causale onclick listener
		causaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long arg3) {
				
				// Moves the adapter's cursor to the chosen position and reads four columns by
				// name. These fields feed every later item.
				SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent.getAdapter();
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				
				causaleCode = cursor.getString(cursor.getColumnIndex("causale"));
				causaleDescr = cursor.getString(cursor.getColumnIndex("causaledescr"));
				cashMovement = cursor.getString(cursor.getColumnIndex("movcassa"));
				stockMovement = cursor.getString(cursor.getColumnIndex("movmaga"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Rebuilds the rows for items passed in through the arguments.
		if(returnItems != null)
			populateRows();
    	
    	return dialog;
    }
    
    @Override
    public void onDestroyView() {
    	// changeCursor(null) makes the adapter close its current cursor before the view goes away.
    	if (causaleSpinner != null && causaleSpinner.getAdapter() instanceof SimpleCursorAdapter) {
    		((SimpleCursorAdapter) causaleSpinner.getAdapter()).changeCursor(null);
    	}
    	super.onDestroyView();
    }
    
    private void populateRows() {
    	
    	// Clearing first keeps a second call from duplicating rows.
    	returnsTable.removeAllViews(); // make sure the table is empty
    	// make the table visible
    	returnsTable.setVisibility(TableLayout.VISIBLE);
    	
    	// Resetting here makes the rebuilt rows get ids 1 to n in list order.
    	rowCount = 0;
    	// iterate list and add a row for each item
    	for(final ReturnItemBean item : returnItems) {
    		rowCount++;
    		addRow(rowCount, item);
    	}
    	
    }
    
    /**
     * Builds one table row: causale description, lot description, quantity and a delete button.
     * The button is bound to this exact bean and row.
     */
    private void addRow(final Integer id, final ReturnItemBean bean) {
		// Density is used to turn dp into pixels with +0.5f rounding. At density 1.5, 5dp gives
		// (int)(7.5+0.5)=8 px and 80dp gives 120 px.
		final float scale = getActivity().getResources().getDisplayMetrics().density;
    	
    	final TableRow tr = new TableRow(getActivity());
		tr.setId(id);
		
		tr.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		tr.setGravity(Gravity.CENTER);
		
		final TextView causaleIdTv = new TextView(getActivity());
		final TextView lottoTv = new TextView(getActivity());
		final TextView qntTv = new TextView(getActivity());
		final ImageButton delRowButton = new ImageButton(getActivity());
		
		causaleIdTv.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		lottoTv.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		qntTv.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		delRowButton.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));

		causaleIdTv.setPadding((int)(5 * scale + 0.5f), (int)(5 * scale + 0.5f), (int)(5 * scale + 0.5f), (int)(5 * scale + 0.5f));
		lottoTv.setPadding((int)(5 * scale + 0.5f), (int)(5 * scale + 0.5f), (int)(5 * scale + 0.5f), (int)(5 * scale + 0.5f));
		qntTv.setPadding((int)(5 * scale + 0.5f), (int)(8 * scale + 0.5f), (int)(5 * scale + 0.5f), (int)(8 * scale + 0.5f));
		
		causaleIdTv.setGravity(Gravity.CENTER);
		lottoTv.setGravity(Gravity.CENTER);
		qntTv.setGravity(Gravity.CENTER);
		
		causaleIdTv.setMinWidth((int)(80 * scale + 0.5f));
		lottoTv.setMinWidth((int)(100 * scale + 0.5f));
		qntTv.setMinWidth((int)(50 * scale + 0.5f));

		causaleIdTv.setTextIsSelectable(false);
		qntTv.setTextIsSelectable(false);
		lottoTv.setTextIsSelectable(false);
		
		causaleIdTv.setText(bean.resoCausaleDescr);
		qntTv.setText(bean.resoQnt);
		lottoTv.setText(bean.resoLottoDescr);
		

		delRowButton.setBackgroundColor(Color.TRANSPARENT); // set background color transparent
		delRowButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.item_remove)); // set image resource
		delRowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes this row's bean from the list and its view from the table. The counter
				// drops by one, and at zero the table is hidden.
				returnItems.remove(bean);
				returnsTable.removeView(tr);
				rowCount--;
				if(rowCount == 0) returnsTable.setVisibility(TableLayout.GONE);
				// pass data back to caller activity
				listener.onReturnsChanged(returnItems);
			}
		});
		
		
		tr.addView(causaleIdTv);
		tr.addView(lottoTv);
		tr.addView(qntTv);
		tr.addView(delRowButton);

		returnsTable.addView(tr);
		
		// clear editText field
		quantityEdit.getText().clear();
    }
    
    // OK button listener
	View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// An empty field skips straight to notifying and dismissing. A non-numeric value warns
        	// and returns with the dialog open. A valid value is added as an item first.
        	if (TextUtils.isEmpty(quantityEdit.getText().toString().trim())) {
				// nothing to add, just pass the list back and close
			} else if (!DialogUtils.isNumeric(quantityEdit.getText().toString().trim())) {
				DialogUtils.showAlert(
						getActivity(),
						null,
						getResources().getString(
								R.string.numeric_pattern_warn_label));
				return;
			} else {
				String quantity = quantityEdit.getText().toString().trim();
				int lotIndex = lotSpinner.getSelectedItemPosition();					
				String lotCode = lottoTransitCodes[lotIndex];
				String lotDescr = lottoDescriptions[lotIndex];
				String lotDett = "";				
				if(lotIndex < lottoDetails.length) {
					if(lottoDetails[lotIndex] != null) {
						if(!lottoDetails[lotIndex].isEmpty())
							lotDett = lottoDetails[lotIndex];
					}
				}
						
				ReturnItemBean item = new ReturnItemBean(quantity, lotCode, lotDett, lotDescr, causaleCode, causaleDescr, cashMovement, stockMovement);
	            // make sure returnsTable is visible
	            if(returnsTable.getVisibility() == TableLayout.GONE) 
	                returnsTable.setVisibility(TableLayout.VISIBLE);
	            
	            // Same steps as the add button, so a quantity typed but not added is still saved.
	            rowCount++;
	            addRow(rowCount, item);
	            returnItems.add(item);
        	}
        	// pass data back to caller activity
            listener.onReturnsChanged(returnItems);
        	// Dismisses only after the listener has received the final list.
        	dismiss();
        }
    }; 
}
