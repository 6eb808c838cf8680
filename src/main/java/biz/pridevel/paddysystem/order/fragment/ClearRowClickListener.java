/*
 * Clear-button handler for one quantity-table row: it empties that row's quantity and pieces
 * fields, while the row's lot keeps its stored quantity until the next save.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.view.View;
import android.widget.EditText;

final class ClearRowClickListener implements View.OnClickListener {
	final QuantityDialogFragment fragment;
	
	private final EditText quantityEdit;
	private final EditText pieceEdit;

	ClearRowClickListener(QuantityDialogFragment fr, EditText quantityET, EditText pieceET) {
		fragment = fr;
		quantityEdit = quantityET;
		pieceEdit = pieceET;
	}

	@Override
	public final void onClick(View v) {
		quantityEdit.getText().clear();
		pieceEdit.getText().clear();
	}
}
