/*
 * Dialog click listener that sets the overstock flag of the given ItemOrderActivity to false
 * whenever its button is pressed, with no further prompt.
 */
package biz.pridevel.paddysystem.order.activity;

import android.content.DialogInterface;

final class OverstockWarningListener implements DialogInterface.OnClickListener {

    final ItemOrderActivity activity;

    OverstockWarningListener(final ItemOrderActivity _activity) {

        activity = _activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {

        ItemOrderActivity.TAG.concat(" : okButton onClick() overstockWarning");
        activity.overstock = false;
    }
}
