/*
 * Shows a full-screen dialog that previews an order document as HTML and prints it over Bluetooth.
 * While the dialog is built, a placeholder page with a loading image is shown and a background
 * thread creates the printer task from the stored JSON, decodes an optional logo and builds the
 * HTML, which is then loaded on the UI thread. The print button checks the Bluetooth adapter,
 * resolves the printer address through the same task and prints the document with the same logo
 * bitmap. setArguments must run before the dialog is created, since the background thread reads
 * the stored JSON.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.PrinterTask;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.io.File;

public class PrintDialogFragment extends DialogFragment {

	private static final String			TAG					= PrintDialogFragment.class
																.getSimpleName();

	private Button						closeButton;
	private Button						printButton;
	private WebView						printWebView;

	/**
	 * Static, so this adapter and the ready flag below are shared by every instance of the dialog;
	 * both are set again on each print click.
	 */
	private static BluetoothAdapter		bluetoothAdapter;
	private static boolean				bluetoothReady;
	private Bitmap						logoBitmap			= null;

	/**
	 * Stays null until the background thread assigns it, so a print click before then ends after
	 * the Bluetooth check.
	 */
	private PrinterTask					printTask;
	private String						printerAddress;
	private String						jsonDoc;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		// args must be non-null here; a missing key leaves jsonDoc null.
		this.jsonDoc = args.getString("jsonDoc");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());

		// Setting dialogview

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.fragment_print_dialog);

		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.closeButton = (Button) dialog.findViewById(R.id.close_print_button);

		this.printButton = (Button) dialog.findViewById(R.id.print_button);

		this.printWebView = (WebView) dialog.findViewById(R.id.print_webview);

		WebSettings webSettings = printWebView.getSettings();

		webSettings.setJavaScriptEnabled(false);

		// Zoom settings
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		// setDefaultZoom is applied only on versions below KitKat.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.printWebView.clearCache(true);
		this.printWebView.reload();
		this.printWebView.loadUrl("about:blank");

		// The asset base URL lets the relative loading.gif resolve from the app assets while the
		// real document is built.
		this.printWebView
				.loadDataWithBaseURL(
						"file:///android_asset/",
						"<!doctype html><html style=\"width:100%; height:100%; background:url(loading.gif) center center no-repeat;\"></html>",
						"text/html", "UTF-8", null);

		// Dismissed either when any page finishes loading or when the built HTML is handed to the
		// WebView; both paths check isShowing, so the later one does nothing.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.wait_label));
		progressDialog.setCancelable(false);
		progressDialog.show();

		this.printWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

		// Captured on the UI thread so the worker thread uses this Activity for files and for
		// posting back.
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				printTask = new PrinterTask(activity, printButton, jsonDoc);

				File logoFile = new File(activity.getFilesDir(), "logo.jpg");

				// Without a logo file, logoBitmap stays null and null is passed to both building
				// and printing.
				if (logoFile.exists()) {
					logoBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
				}

				final String html = printTask.buildHtmlDocument(logoBitmap, null);

				// The WebView may only be touched on the UI thread, so the HTML is loaded from
				// there.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						printWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
								"UTF-8", null);

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}
		}).start();

		closeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		printButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				// Check the Bluetooth state, asking to enable it when it is off
				if (bluetoothAdapter == null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_bluetooth_label),
							Toast.LENGTH_SHORT).show();

					bluetoothReady = false;
				} else {
					// When the adapter is off, only the system enable request is started;
					// bluetoothReady is cleared in this branch.
					if (!bluetoothAdapter.isEnabled()) {
						// This click ends without printing; the user must press print again once
						// Bluetooth is on.
						bluetoothReady = false;
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1);
					} else {
						bluetoothReady = true;
					}
				}

				if (bluetoothReady && printTask != null) {
					// The printer address is looked up through the task, using the
					// "paddy_order_prefs" preferences name.
					printerAddress = printTask.getPrinterMac(bluetoothAdapter, "paddy_order_prefs");

					if (printerAddress != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								printTask.printDocument(printerAddress, "paddy_order_prefs", logoBitmap, null);
							}
						});
					} else {
						// A null address means no printer was resolved, so a warning is shown
						// instead of printing.
						DialogUtils.showAlert(getActivity(), getResources().getString(R.string.warn_title),
								getResources().getString(R.string.no_printer_label));
					}
				}
			}
		});

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Below JELLY_BEAN_MR2 clearView empties the view; on later versions loading about:blank
		// does so.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			printWebView.clearView();
		} else {
			printWebView.loadUrl("about:blank");
		}

		printWebView.destroyDrawingCache();

		super.onDismiss(dialog);
	}
}
