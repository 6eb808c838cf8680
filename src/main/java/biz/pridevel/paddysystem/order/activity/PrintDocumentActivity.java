/*
 * Shows an order document as HTML in a WebView and sends it to a Bluetooth printer on demand.
 * onCreate reads the document JSON, signature and client and destination ids from the launching
 * intent. A background thread then decodes the bitmaps and creates a PrinterTask, and its HTML is
 * loaded into the WebView on the UI thread while a progress dialog waits for the page to finish.
 * onStart refreshes canPrint, which the print button checks before it ensures Bluetooth is on,
 * asks printTask for a printer address and prints. The movements_activity extra sets the label and
 * decides where Close, Back and Up lead.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.PrinterTask;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.io.File;

/** 
 * Open an HTML Paddy document for printing
 */
public class PrintDocumentActivity extends Activity {
	/**
	 * Printing is allowed only when this is above zero; set by checkCanPrintTask from the canprint
	 * column, or to 1 when either id is missing.
	 */
	private int canPrint;
	private DatabaseHelper dbHelper;
	private Button closeButton;
	private Button printButton;
	private TextView printDocumentLabel;
	private Bitmap signBitmap;
	private WebView webView;
	/**
	 * Value of the movements_activity extra: null, "0" or "1" finish on close, "2" returns to
	 * CustomerMain.
	 */
	private String movementsSource;
	private String jsonDocument;
	/**
	 * Created on the load thread, so it is null until that thread runs; while it is null a print
	 * press does nothing after the Bluetooth check.
	 */
	private PrinterTask printTask;
	private Bitmap logoBitmap;
	private String clientId;
	private String destinationId;
	/**
	 * Decided again on each print press and also set by onActivityResult.
	 */
	private boolean bluetoothEnabled;
	private BluetoothAdapter bluetoothAdapter;
	private String printerAddress;
	private String signature;
	private static final String logTag = PrintDocumentActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_document);
		Log.d(logTag, logTag + " onCreate() method");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.title_activity_print_document));
		this.dbHelper =  DatabaseHelper.getInstance(PrintDocumentActivity.this, "paddy_order.db");
		printDocumentLabel = (TextView) findViewById(R.id.print_document_label);		
		webView = (WebView) findViewById(R.id.print_document_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// The FAR default zoom is applied only below KitKat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { 
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		// With no cache and about:blank loaded, the view stays empty until the built HTML arrives.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);
		webView.reload();
		webView.loadUrl("about:blank");
		closeButton = (Button) findViewById(R.id.close_print_document_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, logTag + " closeDocumentButton() onClick");
				// Any other non-null source leaves the close button without effect.
				if (movementsSource == null || movementsSource.equalsIgnoreCase("0")) {
					finish();
				} else if (movementsSource.equalsIgnoreCase("1")) {
					finish();
				} else if (movementsSource.equalsIgnoreCase("2")) {
					openCustomerMain();
				}
			}
		});
		printButton = (Button) findViewById(R.id.print_document_button);
		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, logTag + " canPrint = " + canPrint);
				// canPrint is refreshed in onStart, so this reflects the last time the screen
				// became visible.
				if (canPrint > 0) {
					Log.d(logTag, logTag + " printDocumentButton() onClick");
					// A null default adapter means the device has no Bluetooth, so no print is
					// attempted.
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					Log.d(logTag, logTag + " : CheckBluetoothState() method");
					if (bluetoothAdapter == null) {
						Toast.makeText(PrintDocumentActivity.this, 
								getResources().getString(R.string.no_bluetooth_label),
								Toast.LENGTH_SHORT).show();
						bluetoothEnabled = false;
					} else {
						// When Bluetooth is off, the enable request is started and
						// bluetoothEnabled is cleared, so this press does not print.
						// onActivityResult sets the flag for a later press.
						if (!bluetoothAdapter.isEnabled()) {
							bluetoothEnabled = false;
							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							// Request code 1 is the case handled in onActivityResult.
							startActivityForResult(enableBtIntent, 1);
						} else {
							bluetoothEnabled = true;
						}      
					}
					if (bluetoothEnabled && printTask != null) {
						// Reads the printer from "paddy_order_prefs"; a null address shows the
						// no-printer alert instead of printing.
						printerAddress = printTask.getPrinterMac(bluetoothAdapter, "paddy_order_prefs");
						if (printerAddress != null) {
							// The click already runs on the UI thread, so this Runnable runs at
							// once.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (printTask != null) {
										printTask.printDocument(printerAddress, "paddy_order_prefs", 
												logoBitmap, signBitmap);
									}
								}
							});
						} else {
							DialogUtils.showAlert(PrintDocumentActivity.this, null, 
									getResources().getString(R.string.no_printer_label));
						}
					}
				} else {
					DialogUtils.showAlert(PrintDocumentActivity.this, null, 
							getResources().getString(R.string.can_print_warn_label));
				}				
			}
		});
		// Without extras nothing is built and the page stays blank, but printTask stays null so
		// printing is never reached.
		if (getIntent().getExtras() != null) {
			Log.d(logTag, logTag + " has Intent extras");
			// Not cancelable; only onPageFinished below dismisses it.
			final ProgressDialog progressDialog = new ProgressDialog(PrintDocumentActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.wait_label));
			progressDialog.setCancelable(false);
			progressDialog.show();
			movementsSource = getIntent().getExtras().getString("movements_activity");
			if ("0".equalsIgnoreCase(movementsSource)) {
				printDocumentLabel.setVisibility(View.GONE);	
			} else if ("1".equalsIgnoreCase(movementsSource)) {
				printDocumentLabel.setVisibility(View.GONE);
			} else if ("2".equalsIgnoreCase(movementsSource)) {
				printDocumentLabel.setVisibility(View.VISIBLE);
				printDocumentLabel.setText(
						getResources().getString(R.string.success_create_document_label));
			}
			clientId = getIntent().getExtras().getString("cliente_id");
			destinationId = getIntent().getExtras().getString("destinazione_id");
			jsonDocument = getIntent().getExtras().getString("jsonDoc");	
			signature = getIntent().getExtras().getString("sign");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			});
			// Bitmap decoding and HTML building run off the UI thread; signBitmap, logoBitmap and
			// printTask are written here and later read by the print button.
			Thread loadDocThread = new Thread(new Runnable() {
				@Override
				public void run() {
					String htmlDocument = null;
					// Only a signature longer than 10 characters is decoded; null or shorter
					// values, such as an empty string, leave no signature bitmap.
					if (signature != null && signature.length() > 10) {
						byte[] decodedSign = Base64.decode(signature, Base64.DEFAULT);
						signBitmap = BitmapFactory.decodeByteArray(decodedSign, 0, decodedSign.length);
					} else {
						signBitmap = null;
					}
					printTask = new PrinterTask(PrintDocumentActivity.this, printButton, 
							jsonDocument);
					// The logo is read from the app's internal files directory; if logo.jpg is
					// absent logoBitmap stays null.
					File logo = new File(getFilesDir(), "logo.jpg");
					if (logo.exists()) {
						logoBitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
					}
					// The same bitmaps are handed to printDocument later, so the screen and the
					// printout use one logo and signature.
					htmlDocument = printTask.buildHtmlDocument(logoBitmap, signBitmap);
					final String html = htmlDocument;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With this base URL, relative references in the HTML resolve against
							// the app's assets.
							webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
									"UTF-8", null);
						}
					});
				}
			});
			loadDocThread.start();
		}
	}	

	/**
	 * Check to see if the document can be printed
	 */
	final Runnable checkCanPrintTask = new Runnable() {
		@Override
		public void run() {
			Log.d(logTag, logTag + " checkCanPrint() method");
			// Both ids are needed for query 67; without them the document is always printable.
			if (clientId != null && destinationId != null) {
				String[] params = {clientId, destinationId};
				Cursor cursor = dbHelper.runQuery(67, params);
				canPrint = cursor.getInt(cursor.getColumnIndex("canprint"));
				cursor.close();
			} else {
				canPrint = 1;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Called on the UI thread, so the check runs synchronously each time the activity starts.
		runOnUiThread(checkCanPrintTask);
	}

	/**
	 * Open CustomerMain activity
	 */
	private void openCustomerMain() {
		Intent intent = new Intent(this, CustomerMainActivity.class);
		// CLEAR_TOP removes any activities above an existing CustomerMain in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, logTag + " : onActivityResult() method");
		switch (requestCode) {
		case 1:
			// Only sets the flag; the user has to press print again to print.
			if (resultCode == RESULT_OK) {
				Log.d(logTag, logTag + " : onActivityResult() RESULT_OK");
				bluetoothEnabled = true;
			} else if (resultCode == RESULT_CANCELED) {
				// A refused enable request also drops any printer address found earlier.
				printerAddress = null;
				bluetoothEnabled = false;
				Log.d(logTag, logTag + " : onActivityResult() RESULT_CANCELED");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same navigation as the close button: 2 returns to CustomerMain, 0, 1 and a missing
		// source finish, and other values ignore Back.
		if (movementsSource == null || movementsSource.equalsIgnoreCase("0")) {
			finish();
		} else if (movementsSource.equals("1")) {
			finish();
		} else if (movementsSource.equals("2")) {
			openCustomerMain();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up follows the same navigation as Back and is reported as handled even when no branch
		// matches.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (movementsSource == null || movementsSource.equalsIgnoreCase("0")) {
				finish();
			} else if (movementsSource.equals("1")) {
				finish();
			} else if (movementsSource.equals("2")) {
				openCustomerMain();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
