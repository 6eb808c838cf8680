/*
 * Lists warehouse data in a WarehouseFragment and lets the user preview and print warehouse
 * documents over Bluetooth. The print menu item opens PrintWarehouseDialogFragment. Checking one
 * of its radio buttons runs a background query by that button's position, waits for the cursor,
 * and passes its "jsonDoc" column to PrintWebviewDialogFragment. That dialog builds an HTML
 * preview through PrinterTask, and its print button checks the Bluetooth adapter and the stored
 * printer address before printing. The static Bluetooth fields are shared by the activity and the
 * nested static fragments. When ModifyWarehouseFragment reports completion, the list fragment is
 * reloaded.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.ModifyWarehouseFragment;
import biz.pridevel.paddysystem.order.fragment.WarehouseFragment;
import biz.pridevel.paddysystem.task.PrinterTask;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class WarehouseListActivity extends FragmentActivity implements
	ModifyWarehouseFragment.OnCompleteListener {

    private static final String tag = WarehouseListActivity.class
	    .getSimpleName();
    private String pendingDocument;
    /**
     * Shared with the nested static dialog fragment: written by its print-button check and by the
     * enable-request result handled here.
     */
    private static boolean bluetoothEnabled;
    /**
     * Looked up again on every print click; it is null on a device without Bluetooth.
     */
    private static BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_warehouse_list);

	new StringBuilder(tag).append(" onCreate() method");

	// initialize main action bar
	getActionBar().setDisplayHomeAsUpEnabled(true);
	getActionBar().setDisplayShowTitleEnabled(true);
	getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

	// initialize fragment containing warehouse list; a recreated activity gets it back restored
	if (savedInstanceState == null) {
	    final WarehouseFragment fragment = new WarehouseFragment();
	    final FragmentTransaction transaction = getSupportFragmentManager()
		    .beginTransaction();// begin
				    // transaction
	    transaction.add(R.id.warehouse_fragment, fragment);
	    transaction.commit();
	}

    }

    @Override
    public final void onComplete() {
	// data have been saved, so reload data in warehouse fragment
	final WarehouseFragment fragment = (WarehouseFragment) getSupportFragmentManager()
		.findFragmentById(R.id.warehouse_fragment);

	if (fragment != null) {
	    // need to be checked because could happen that fragment was
	    // destroyed from system resource
	    fragment.reload();
	}

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is
	// present.
	getMenuInflater().inflate(R.menu.menu_warehouse, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
	boolean retVal = true;
	new StringBuilder(tag).append(" : onOptionsItemSelected() method");

	switch (item.getItemId()) {
	// The choice dialog is shown through the platform fragment manager, because
	// PrintWarehouseDialogFragment extends android.app.DialogFragment, not the support class.
	case R.id.action_print_warehouse:
	    // print warehouse button
	    new StringBuilder(tag).append(" : showDialogFragment() method");

	    final DialogFragment fragmentPrint = new PrintWarehouseDialogFragment();
	    fragmentPrint.show(getFragmentManager(), "fragment_dialog_print");
	    break;
	case android.R.id.home:
	    // up button
	    NavUtils.navigateUpFromSameTask(this);
	    break;
	default:
	    retVal = super.onOptionsItemSelected(item);
	}
	return retVal;
    }

    @Override
    protected void onActivityResult(final int requestCode,
	    final int resultCode, final Intent data) {
	new StringBuilder(tag).append(" : onActivityResult() method");

	switch (requestCode) {
	// Request code 1 is the code that checkBluetoothState passes with its enable request.
	// RESULT_OK sets the shared flag, while cancelling clears it along with pendingDocument.
	case 1:
	    // enable bluetooth result
	    if (resultCode == Activity.RESULT_OK) {
		// bluetooth has been enabled
		new StringBuilder(tag).append(" : onActivityResult() RESULT_OK");
		bluetoothEnabled = true;
	    } else if (resultCode == Activity.RESULT_CANCELED) {
		pendingDocument = null;
		bluetoothEnabled = false;
		new StringBuilder(tag)
			.append(" : onActivityResult() RESULT_CANCELED");
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * {@link DialogFragment} subclass which lets the user choose the
     * warehouse document to print.
     */
    public static class PrintWarehouseDialogFragment extends DialogFragment {
	private static final String tag = PrintWarehouseDialogFragment.class
		.getSimpleName();
	private DatabaseHelper database;
	private RadioGroup warehouseRadioGroup;

	public PrintWarehouseDialogFragment() {
	    // database helper instance
	    new StringBuilder(tag).append(" constructor");

	    database = DatabaseHelper.getInstance(getActivity(),
		    "paddy_order.db");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

	    new StringBuilder(tag).append(" : onCreateDialog() method");

	    // A plain Dialog with no title bar; touching outside closes it without a choice.
	    final Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.fragment_warehouse_print_dialog);
	    dialog.setCanceledOnTouchOutside(true);

	    // handle print printRadioGroup events
	    warehouseRadioGroup = (RadioGroup) dialog
		    .findViewById(R.id.warehouse_print_radiogroup);
	    warehouseRadioGroup
		    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group,
				final int checkedId) {
			    new StringBuilder(tag)
				    .append(" printRadioGroup onCheckedChanged() method");

			    // Get selected printRadioGroup button from group
			    final View checkedRadioButton = warehouseRadioGroup
				    .findViewById(warehouseRadioGroup
					    .getCheckedRadioButtonId());
			    // Find the radiobutton position in the group

			    final int idx = warehouseRadioGroup
				    .indexOfChild(checkedRadioButton);
			    new StringBuilder(tag).append(
				    " : radioButton checked index = ").append(idx);

			    // show webview dialog with warehouse document
			    // to print
			    Cursor cursor = null;
			    try {
				// get() blocks until doInBackground returns, so the cursor is ready here. idx is
				// the checked button's position among the group's children: the third button, for
				// example, queries index 2.
				cursor = (Cursor) new PrintTask().execute(idx).get();
				// A null or empty result leaves this dialog open and shows no preview.
				if (cursor != null && cursor.getCount() > 0) {
				    final Bundle bundle = new Bundle();
				    final DialogFragment fragment = new PrintWebviewDialogFragment();
				    bundle.putString("jsonDoc",
					    cursor.getString(cursor.getColumnIndex("jsonDoc")));

				    fragment.setArguments(bundle);
				    fragment.show(getFragmentManager(),
					    "fragment_dialog_print_webview");
				    // The choice dialog closes only after the preview dialog has been shown.
				    dismiss();
				}
			    } catch (final InterruptedException e) {
				Log.e(tag, Log.getStackTraceString(e));
			    } catch (final ExecutionException e) {
				Log.e(tag, Log.getStackTraceString(e));
			    } finally {
				// Closing here in every path is fine, because the jsonDoc text was already copied
				// into the bundle.
				if (cursor != null) {
				    cursor.close();
				}
			    }

			}

			private class PrintTask extends AsyncTask<Integer, Void, Object> {
			    private final String tag = PrintTask.class
				    .getSimpleName();
			    private ProgressDialog progressDialog;

			    public PrintTask() {
			    }

			    @Override
			    protected void onPreExecute() {
				// display spinner dialog to let user wait until
				// the document has been loaded

				new StringBuilder(this.tag)
					.append(" onPreExecute() method");

				// The spinner belongs to the activity that hosts the outer dialog fragment.
				progressDialog = new ProgressDialog(
					PrintWarehouseDialogFragment.this
						.getActivity());
				progressDialog
					.setMessage(getResources()
						.getString(
							R.string.wait_label));

				progressDialog.show();
			    }

			    @Override
			    protected Object doInBackground(
				    final Integer... index) {
				new StringBuilder(this.tag)
					.append(" doInBackground() method");

				// Runs on a worker thread; the result is returned as Object, and the caller casts
				// it to Cursor.
				return database
					.queryWarehouseHtml(index[0]);
			    }

			    @Override
			    protected void onPostExecute(final Object result) {
				// hide dialog i.e. close it
				new StringBuilder(this.tag)
					.append(" onPostExecute() method");
				// Closes the spinner once the query finishes, if it is still showing.
				if (progressDialog.isShowing()) {
				    progressDialog.dismiss();
				}
			    }
			}
		    });

	    return dialog;
	}

    }

    /**
     * Full-screen preview of one warehouse document, built from the JSON text passed under
     * "jsonDoc", with a button that prints it over Bluetooth.
     */
    public static class PrintWebviewDialogFragment extends DialogFragment {

	private static final String tag = PrintWebviewDialogFragment.class
		.getSimpleName();
	private Button printButton;
	private WebView webView;
	private PrinterTask printer;
	/**
	 * Filled in setArguments, before onCreateDialog uses it to create the PrinterTask.
	 */
	private String jsonDoc;

	/**
	 * Stays null when no logo.jpg exists in the app's files directory; the preview and the
	 * printout both receive this same value.
	 */
	private Bitmap logoBitmap = null;
	/**
	 * Printer MAC returned by PrinterTask for the "paddy_order_prefs" store; null means none was
	 * found.
	 */
	private String printerAddress;

	@Override
	public void setArguments(final Bundle bundle) {
	    super.setArguments(bundle);
	    // The document is captured as soon as arguments are set, so a bundle without the key
	    // leaves jsonDoc null.
	    jsonDoc = bundle.getString("jsonDoc");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
	    new StringBuilder(tag).append(" : onCreateDialog() method");

	    final Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.fragment_warehouse_print_webview_dialog);
	    // Unlike the choice dialog, touching outside does not close the preview.
	    dialog.setCanceledOnTouchOutside(false);
	    // Stretches the dialog window to fill the screen in both directions.
	    dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.FILL_PARENT);

	    // set widgets' behavior
	    printButton = (Button) dialog
		    .findViewById(R.id.print_warehouse_button);
	    webView = (WebView) dialog
		    .findViewById(R.id.print_warehouse_webview);
	    // The cache is cleared and disabled and JavaScript is off, so the view only renders the
	    // HTML string built below.
	    webView.clearCache(true);
	    final WebSettings webSets = webView.getSettings();
	    webSets.setJavaScriptEnabled(false);
	    webSets.setBuiltInZoomControls(false);
	    webSets.setCacheMode(WebSettings.LOAD_NO_CACHE);

	    // create a printer worker
	    printer = new PrinterTask(getActivity(), printButton, jsonDoc);

	    // search for logo bitmap
	    // load html document
	    final File file = new File(getActivity().getFilesDir(),
		    "logo.jpg");

	    if (file.exists()) {
		logoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	    }

	    final String htmlDocument = printer.buildHtmlDocument(logoBitmap,
		    null);

	    // Relative references in the generated HTML resolve against the app's assets folder.
	    webView.loadDataWithBaseURL("file:///android_asset/", htmlDocument,
		    "text/html", "utf-8", null);

	    printButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
		    new StringBuilder(tag).append(" printDocumentButton() onClick");

		    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		    // The shared flag is refreshed on each click, so a Bluetooth state change since the
		    // last click is picked up.
		    bluetoothEnabled = checkBluetoothState();

		    // check if bluetooth is enabled
		    if (bluetoothEnabled) {

			// check if a printer is defined
			printerAddress = printer.getPrinterMac(
				bluetoothAdapter,
				"paddy_order_prefs");

			if (printerAddress != null) {
			    // if a printer is found print document

			    getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    // The printout reuses the logo bitmap decoded for the preview.
				    printer.printDocument(printerAddress,
					    "paddy_order_prefs",
					    logoBitmap, null);
				}
			    });

			} else {
			    // otherwise show an alert to the user
			    DialogUtils.showAlert(
				    getActivity(),
				    getResources().getString(
					    R.string.warn_title),
				    getResources().getString(
					    R.string.no_printer_label));
			}

		    }

		}

		// Returns false when the device has no Bluetooth adapter. When the adapter is off, it
		// requests enabling with code 1 and returns false.
		private boolean checkBluetoothState() {
		    new StringBuilder(tag)
			    .append(" : CheckBluetoothState() method");

		    boolean retVal = false;
		    if (bluetoothAdapter == null) {
			Toast.makeText(
				getActivity(),
				getResources().getString(
					R.string.no_bluetooth_label),
				Toast.LENGTH_SHORT).show();
			retVal = false;
		    } else {
			if (!bluetoothAdapter.isEnabled()) {
			    // retrieve bluetooth info to enable it on device
			    final Intent enableBtIntent = new Intent(
				    BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    // retVal stays false here, so this click prints nothing; once Bluetooth is on,
			    // another click is needed to print.
			    startActivityForResult(enableBtIntent, 1);
			} else {
			    retVal = true;
			}
		    }

		    return retVal;
		}

	    });

	    return dialog;
	}

    }

}
