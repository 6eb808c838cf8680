/*
 * Dialog click listener that opens a second alert asking the user to confirm an overstock on the
 * given ItemOrderActivity. Yes sets that activity's overstock field to true and No sets it to
 * false.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import biz.pridevel.paddysystem.order.R;

final class OverstockAlertListener implements DialogInterface.OnClickListener {

    final ItemOrderActivity activity;

    OverstockAlertListener(final ItemOrderActivity _activity) {

        activity = _activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {

        ItemOrderActivity.TAG.concat(" : overstockButton onClick() overstockWarning");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so the dialog can only close through Yes or No, and one of them always
        // sets the flag.
        builder.setCancelable(false);
        builder.setTitle(R.string.warn_title);
        builder.setMessage(activity.getResources().getString(R.string.overstock_warn_label));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                ItemOrderActivity.TAG.concat(" : yesButton onClick() overstockAlertWarning");
                activity.overstock = true;
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                ItemOrderActivity.TAG.concat(" : noButton onClick() overstockAlertWarning");
                activity.overstock = false;
            }
        });
        builder.show();
    }
}
