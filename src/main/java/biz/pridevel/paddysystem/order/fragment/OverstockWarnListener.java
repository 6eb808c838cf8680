/*
 * Handles the overstock button of the stock warning by opening a second alert that asks whether to
 * exceed stock. Yes sets the fragment's overstockConfirmed, so the next save skips the stock check
 * in setLotto and passes true to the save listener; No clears it. Neither answer saves anything,
 * so the user must press save again.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import biz.pridevel.paddysystem.order.R;

final class OverstockWarnListener implements DialogInterface.OnClickListener {
	final QuantityDialogFragment fragment;

	OverstockWarnListener(QuantityDialogFragment fr) {
		fragment = fr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new StringBuilder(String.valueOf(QuantityDialogFragment.TAG)).append(" : overstockButton onClick() overstockWarning");
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// Not cancelable, so the alert only closes through Yes or No, and one of them always sets
		// the flag.
		builder.setCancelable(false);
		builder.setTitle(R.string.warn_title);
		builder.setMessage(fragment.getResources().getString(R.string.overstock_warn_label));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				new StringBuilder(String.valueOf(QuantityDialogFragment.TAG)).append(" : yesButton onClick() overstockAlertWarning");
				fragment.overstockConfirmed = true;
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				new StringBuilder(String.valueOf(QuantityDialogFragment.TAG)).append(" : noButton onClick() overstockAlertWarning");
				fragment.overstockConfirmed = false;
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
