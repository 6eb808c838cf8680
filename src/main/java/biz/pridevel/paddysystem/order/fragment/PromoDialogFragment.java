package biz.pridevel.paddysystem.order.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import biz.pridevel.paddysystem.bean.ItemInfoBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.PromoListAdapter;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.util.ArrayList;

/**
 * This class implements a {@link DialogFragment} that displays the html
 * description of a promotion and, when the type of said promotion equals
 * {@code 3}, a list of its items that can be selected.
 * 
 * @see DialogFragment
 */
public class PromoDialogFragment extends DialogFragment implements ListView.OnItemClickListener {

	static final String					TAG	= PromoDialogFragment.class.getSimpleName();

	private ListView					promoListView;
	private Button						closeButton;
	private WebView						promoWebView;
	private RelativeLayout				listLayout;

	private QuantityChecker				listener;

	private DatabaseHelper				database;
	private OptionsManager				configStore;
	private PromoListAdapter			promoAdapter;
	private Cursor						promoItemsCursor;

	private String						clientId;
	private String						destinationId;
	private String						promoId;
	private String						promoType;
	private String						promoDescr;
	private String						multiples;

	boolean								overstockAccepted;

	private ArrayList<ItemInfoBean>	items	= null;

	/**
	 * This interface is implemented by the host activity to check the
	 * quantity of the item at the given position, returning a status code.
	 */
	public interface QuantityChecker {
		public int checkQuantity(int itemPosition, boolean overstock);
	}

	/**
	 * This method stores the client, destination, promotion and item data
	 * passed to the dialog.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		clientId = args.getString("cliente_id");
		destinationId = args.getString("destinazione_id");
		items = args.getParcelableArrayList("info_items");
		promoId = args.getString("promo_id");
		promoType = args.getString("promo_tipo");
		promoDescr = args.getString("promo_descr");
		multiples = args.getString("multipli");
		// Starting overstock flag, passed to every checkQuantity call; the alert buttons in
		// onItemClick change it later.
		overstockAccepted = args.getBoolean("V1004_OVERSTOCK");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			// If the host activity does not implement QuantityChecker, listener stays null.
			listener = (QuantityChecker) getActivity();
		} catch (ClassCastException e) {
			// The host activity does not implement QuantityChecker
		}

		database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");

		configStore = new OptionsManager(getActivity());

		final Dialog dialog = new Dialog(getActivity());

		// Setting dialogview

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.fragment_promo_dialog);

		dialog.setCanceledOnTouchOutside(false);

		listLayout = (RelativeLayout) dialog.findViewById(R.id.promo_listview_layout);

		promoWebView = (WebView) dialog.findViewById(R.id.promo_webview);

		promoListView = (ListView) dialog.findViewById(R.id.promo_listview);

		closeButton = (Button) dialog.findViewById(R.id.close_promo_button);

		WebSettings webSettings = promoWebView.getSettings();

		webSettings.setJavaScriptEnabled(false);

		webSettings.setBuiltInZoomControls(false);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Base URL is the app's files directory, so relative resources referenced in promoDescr
		// resolve against files stored there.
		String appDir = "file://" + getActivity().getFilesDir().getAbsolutePath() + "/";

		promoWebView.loadDataWithBaseURL(appDir, promoDescr, "text/html", "utf-8", null);

		closeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		/*
		 * This section controls the visibility of the list controls depending
		 * on the selected promotion type.
		 */

		if (!(promoType.equalsIgnoreCase("3"))) {
			promoListView.setVisibility(View.GONE);

			listLayout.setVisibility(View.GONE);
		} else {
			listLayout.setVisibility(View.VISIBLE);

			promoListView.setVisibility(View.VISIBLE);

			// Order matches the parameters of query 41: client, destination, promotion.
			final String[] params = new String[] { clientId, destinationId, promoId };

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Select the promotion items
					promoItemsCursor = database.runQuery(41, params);

					// The adapter and click listener are set only for a non-null, non-empty
					// cursor. Otherwise the list stays visible but empty and items cannot be
					// clicked.
					if (promoItemsCursor != null && promoItemsCursor.getCount() > 0) {
						promoAdapter = new PromoListAdapter(getActivity(), promoItemsCursor);

						promoListView.setAdapter(promoAdapter);

						promoListView.setOnItemClickListener(PromoDialogFragment.this);
					}
				}
			});
		}

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (promoItemsCursor != null && !promoItemsCursor.isClosed()) {
			promoItemsCursor.close();
		}
	}

	/**
	 * By clicking on a promotion item, the dialog looks the item up among the
	 * order items and lets the host activity check its quantity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Cursor promoCursor = (Cursor) parent.getAdapter().getItem(position);

		// Ends as the index of the matching bean in items, e.g. a match on the third bean gives 2.
		// On no match it equals items.size() and is not used.
		int globalItemPosition = 0;

		String promoItemId = promoCursor.getString(promoCursor.getColumnIndex("articolo_id"));

		boolean isFound = false;

		// Items are matched on articolo_id, ignoring case. The first match wins.
		for (ItemInfoBean itemInfo : items) {
			if (itemInfo.itemId.equalsIgnoreCase(promoItemId)) {
				isFound = true;

				break;
			}

			globalItemPosition++;
		}

		if (isFound) {
			/*
			 * Check the quantity of the item: 0 means accepted, 1 warns about
			 * the available quantity, 2 warns about the required multiple.
			 */

			switch (listener.checkQuantity(globalItemPosition, overstockAccepted)) {
				case 0: {

					// On the accepted path the cursor is closed here, just before the dialog is
					// dismissed.
					promoCursor.close();

					dismiss();

					break;
				}
				case 1: {

					String quantityDialogMessage = getResources().getString(
							R.string.giac_quantity_label);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setIcon(android.R.drawable.ic_dialog_alert);

					builder.setCancelable(true);

					builder.setTitle(R.string.warn_title);

					builder.setMessage(quantityDialogMessage);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK only clears the flag. The check is not repeated, so the item must
							// be clicked again.
							overstockAccepted = false;
						}
					});

					// The overstock choice is offered only when option V1004_OVERSTOCK is not "0".
					if (!(configStore.getOption("V1004_OVERSTOCK").equalsIgnoreCase("0"))) {
						builder.setNeutralButton(R.string.overstock_label,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());

										builder2.setIcon(android.R.drawable.ic_dialog_alert);

										builder2.setCancelable(false);

										builder2.setTitle(R.string.warn_title);

										builder2.setMessage(getResources().getString(
												R.string.overstock_warn_label));

										builder2.setPositiveButton(R.string.yes,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Accepting sets the flag for the next checkQuantity
														// call. The check that raised this warning has
														// already returned.
														overstockAccepted = true;
													}
												});

										builder2.setNegativeButton(R.string.no,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														overstockAccepted = false;
													}
												});

										builder2.show();
									}
								});
					}

					builder.show();

					break;
				}
				case 2: {

					// The required multiple from the "multipli" argument is inserted into the
					// localized warning text.
					String multiplierDialogMessage = String.format(
							getResources().getString(R.string.multiply_quantity_warn_label), multiples);

					DialogUtils.showAlert(getActivity(), null, multiplierDialogMessage);

					break;
				}
			}
		} else {
			DialogUtils.showAlert(getActivity(), null,
					getResources().getString(R.string.no_item_promo_warn_label));
		}
	}
}
