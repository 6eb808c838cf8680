/*
 * Keeps a row's quantity field in step with its pieces field: once the pieces text is normalized,
 * the quantity becomes pieces times pieceCount times units per piece, or is cleared along with the
 * pieces.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.widget.EditText;
import android.widget.TextView;

import biz.pridevel.paddysystem.task.DecimalTextWatcher;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.math.BigDecimal;

final class PieceWatcher extends DecimalTextWatcher {
	final QuantityDialogFragment fragment;
	
	private final EditText quantityEdit;
	private final int rowIndex;
	
	PieceWatcher(QuantityDialogFragment fr, TextView editText, EditText quantityET, int row) {
		super(editText);
		fragment = fr;
		quantityEdit = quantityET;
		rowIndex = row;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextNormalized(TextView editText, String normalizedText) {
		String stringValue = editText.getText().toString();
		if (!stringValue.isEmpty()){
			// For example, 2.1 pieces with pieceCount 6 and unitsPerPiece 2 give 2.1 × 6 × 2 =
			// 25.2.
			BigDecimal qnt = (new BigDecimal(stringValue)).multiply(new BigDecimal(fragment.pieceCount)).multiply(DialogUtils.unitsPerPiece(fragment.unitsPerPiece));
			// The row's QuantityWatcher is detached while writing, so the new quantity does not
			// recompute the pieces field being typed in.
			quantityEdit.removeTextChangedListener(fragment.secondFieldWatchers[rowIndex]);
			quantityEdit.setText(qnt.toPlainString());
			quantityEdit.addTextChangedListener(fragment.secondFieldWatchers[rowIndex]);
		} else {
			quantityEdit.removeTextChangedListener(fragment.secondFieldWatchers[rowIndex]);
			quantityEdit.getText().clear();
			quantityEdit.addTextChangedListener(fragment.secondFieldWatchers[rowIndex]);
		}
	}
}
