/*
 * Reacts to a normalized quantity entry in one row. When the pieces column is on, it recomputes
 * that row's pieces field from the quantity, or clears it when the quantity is empty. When stock
 * movement is not "0" and the quantity exceeds the row's stock cell, it shows a warning but keeps
 * the entry.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.widget.EditText;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class QuantityWatcher extends DecimalTextWatcher {
	final QuantityDialogFragment fragment;
	
	private final EditText quantityEdit;
	private final TextView giacView;
	private final EditText pieceEdit;
	private final int rowIndex;

	QuantityWatcher(QuantityDialogFragment fr, TextView editText, EditText quantityET, TextView giac, EditText pieceET, int row) {
		super(editText);
		fragment = fr;
		quantityEdit = quantityET;
		giacView = giac;
		pieceEdit = pieceET;
		rowIndex = row;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextNormalized(TextView editText, String normalizedText) {
		String stringValue = quantityEdit.getText().toString();
		if (!stringValue.isEmpty()){
			BigDecimal qnt = new BigDecimal(stringValue);
			// In F or L lot mode the stock cell holds the giac argument, so that text must be
			// numeric too.
			BigDecimal giac = new BigDecimal(giacView.getText().toString());
			if (!fragment.pzxctEnabled.isEmpty() && fragment.pzxctEnabled.equalsIgnoreCase("1") && !fragment.pieceCount.equalsIgnoreCase("0")) {
				// PieceWatcher is detached so this write does not turn back into a quantity
				// update.
				pieceEdit.removeTextChangedListener(fragment.firstFieldWatchers[rowIndex]);
				// For example, quantity 10 with unitsPerPiece 3 gives 3.33, rounded half up to 3,
				// and 3 / pieceCount 4 = 0.75, truncated to 0.7.
				BigDecimal pz = qnt.divide(DialogUtils.unitsPerPiece(fragment.unitsPerPiece), 0, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(fragment.pieceCount), 1, RoundingMode.DOWN).setScale(1, BigDecimal.ROUND_DOWN);
				pieceEdit.setText(pz.toPlainString());
				pieceEdit.addTextChangedListener(fragment.firstFieldWatchers[rowIndex]);
			}
			String giacWarn = String.format(fragment.getResources().getString(R.string.stock_quantity_label), giac);
			// Only the entered amount is compared here; the save check in setLotto also adds the
			// lot's ordered amounts.
			if (qnt.compareTo(giac) > 0 && !fragment.stockMovement.equalsIgnoreCase("0")) {
				DialogUtils.showAlert(fragment.getActivity(), fragment.getResources().getString(R.string.warn_title), giacWarn);
				quantityEdit.setSelection(quantityEdit.getText().length());
			}
			quantityEdit.setSelection(quantityEdit.getText().length());
		} else {
			if (!fragment.pzxctEnabled.isEmpty() && fragment.pzxctEnabled.equalsIgnoreCase("1") && !fragment.pieceCount.equalsIgnoreCase("0")) {
				pieceEdit.removeTextChangedListener(fragment.firstFieldWatchers[rowIndex]);
				pieceEdit.getText().clear();
				pieceEdit.addTextChangedListener(fragment.firstFieldWatchers[rowIndex]);
			}
		}
	}

}
