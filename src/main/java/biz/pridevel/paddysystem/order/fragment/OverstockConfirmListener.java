/*
 * OK button of the overstock warning: it resets overstockConfirmed, so the next save checks stock
 * again, and the quantity dialog stays open for editing.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.content.DialogInterface;

final class OverstockConfirmListener implements DialogInterface.OnClickListener {
	final QuantityDialogFragment fragment;

	OverstockConfirmListener(QuantityDialogFragment fr) {
		fragment = fr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new StringBuilder(String.valueOf(QuantityDialogFragment.TAG)).append(" : okButton onClick() overstockWarning");
		fragment.overstockConfirmed = false;
	}
}
