/*
 * Runnable that rebuilds the header and one table row per lot. It resets the shared static
 * rowCounter and sizes both watcher arrays to the lot count before addRow fills them by row index.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.ProgressDialog;
import android.widget.TableLayout;

import biz.pridevel.paddysystem.bean.QuantityItemBean;
import biz.pridevel.paddysystem.task.DecimalTextWatcher;

final class RowsBuilder implements Runnable {
	final QuantityDialogFragment fragment;
	
	private final ProgressDialog pDialog;

	RowsBuilder(QuantityDialogFragment fr, ProgressDialog pd) {
		fragment = fr;
		pDialog = pd;
	}

	@Override
	public final void run() {
		pDialog.show();
		fragment.headerTable.removeAllViews();
		fragment.createHeader(fragment);
		fragment.quantityTable.removeAllViews();
		fragment.quantityTable.setVisibility(TableLayout.VISIBLE);
		fragment.rowCounter = 0;
		fragment.secondFieldWatchers = new DecimalTextWatcher[fragment.lots.size()];
		fragment.firstFieldWatchers = new DecimalTextWatcher[fragment.lots.size()];
		for (QuantityItemBean lotBean : fragment.lots) {
			// In F or L mode only the first lot gets a row, labelled A-FIFO or A-LIFO and
			// prefilled with the quantity argument; the loop then stops with rowCounter at 1.
			if (fragment.lottoMode.equalsIgnoreCase("F") || fragment.lottoMode.equalsIgnoreCase("L")) {
				lotBean.lottoDescrHtml = (fragment.lottoMode.equalsIgnoreCase("F") ? "A-FIFO" : "A-LIFO");
				lotBean.lottoQnt = fragment.quantity;
				fragment.addRow(fragment, ++fragment.rowCounter, lotBean);
				break;
			}
			fragment.addRow(fragment, ++fragment.rowCounter, lotBean);
		}
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
