/*
 * Settings screen that shows the saved printer name or an entry to find one, plus an images
 * refresh entry when an IMGURI option is set. updateUiTask reads IMGURI through OptionsManager and
 * printer_name from EncryptedPrefs in "paddy_order_prefs" and toggles the layouts; it runs on
 * resume, after the printer dialog reports a selection, and after either answer to the printer
 * removal prompt. Tapping the printer name offers to clear it by saving an empty name. The images
 * refresh, once confirmed, shows a blocking progress dialog and in its callback deletes the stored
 * images, unzips the new set and deletes the zip on a background thread before reporting on the UI
 * thread.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.fragment.PrinterConnectionDialogFragment;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.ImageStorage;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;

import com.a.b.j;

import java.io.File;

/** 
 * Application settings
 */
public class SettingsActivity extends FragmentActivity implements 
PrinterConnectionDialogFragment.OnPrinterSelectedListener {
	/**
	 * Filled by updateUiTask, so the images refresh uses the IMGURI value read at the last UI
	 * refresh.
	 */
	private String imagesUri;
	private LinearLayout printerNameLayout;
	private LinearLayout findPrinterLayout;
	private LinearLayout imagesListLayout;
	private TextView printerNameLabel;
	private TextView findPrinterLabel;
	private TextView imagesListLabel;
	private String printerName;
	private OptionsManager appSettings;
	private static final String logTag = SettingsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Log.d(logTag, logTag + " onCreate() method");
		getActionBar().setDisplayHomeAsUpEnabled(true);		
		appSettings = new OptionsManager(SettingsActivity.this);
		printerNameLayout = (LinearLayout) findViewById(R.id.printer_name_settings_layout);
		findPrinterLayout = (LinearLayout) findViewById(R.id.find_printer_settings_layout);
		imagesListLayout = (LinearLayout) findViewById(R.id.images_list_settings_layout);
		printerNameLabel = (TextView) findViewById(R.id.printer_name_settings_label);
		findPrinterLabel = (TextView) findViewById(R.id.find_printer_settings_label);
		imagesListLabel = (TextView) findViewById(R.id.images_list_settings_label);
		findPrinterLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, logTag 
						+ " : Find Printer OnClickListener onClick() method");
				Bundle optionsArgs = new Bundle();
				// The same "paddy_order_prefs" name is where updateUiTask later reads
				// printer_name.
				optionsArgs.putString("opt_file", "paddy_order_prefs");
				PrinterConnectionDialogFragment newFragment = new PrinterConnectionDialogFragment();
				newFragment.setArguments(optionsArgs);
				newFragment.show(SettingsActivity.this.getFragmentManager(), 
						"fragment_printer_connection_dialog");
			}
		});
		// The printer name label doubles as a removal prompt.
		printerNameLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, logTag 
						+ " : Printer Name OnClickListener onClick() method");
				AlertDialog.Builder pnDialog = new 
						AlertDialog.Builder(SettingsActivity.this);
				pnDialog.setIcon(android.R.drawable.ic_dialog_alert);
				pnDialog.setCancelable(true);
				pnDialog.setTitle(R.string.warn_title);
				pnDialog.setMessage(R.string.remove_printer_warn_label);
				pnDialog.setPositiveButton(R.string.yes, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(logTag, logTag 
								+ " : okButton onClick() printer name");
						// An empty name makes updateUiTask hide the name and show the find-printer
						// entry again.
						EncryptedPrefs.saveEncrypted("paddy_order_prefs", 
								SettingsActivity.this, "printer_name", "");
						runOnUiThread(updateUiTask);
					}
				});
				pnDialog.setNegativeButton(R.string.no, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Log.d(logTag, logTag 
								+ " : noButton onClick() printer name");
						// Refreshing on No as well keeps the layouts in step with the stored
						// prefs.
						runOnUiThread(updateUiTask);
					}
				});
				pnDialog.show();
			}
		});
		imagesListLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, logTag + " : Images List OnClickListener onClick() method");
				// A null or empty images directory makes the tap do nothing.
				final String storageDir = ImageStorage.getImagesDirPath("paddy_order");
				if (storageDir != null && !storageDir.equalsIgnoreCase("")) {
					AlertDialog.Builder pnDialog = new 
							AlertDialog.Builder(SettingsActivity.this);
					pnDialog.setIcon(android.R.drawable.ic_dialog_alert);
					pnDialog.setCancelable(true);
					pnDialog.setTitle(R.string.warn_title);
					pnDialog.setMessage(R.string.images_list_update_label);
					pnDialog.setPositiveButton(R.string.yes, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(logTag, logTag + " : okButton onClick() printer name");
							// Not cancelable, so the screen stays blocked until the callback
							// dismisses it.
							final ProgressDialog progressDialog =
									new ProgressDialog(SettingsActivity.this);
							progressDialog.setMessage(
									getResources().getString(R.string.wait_label));
							progressDialog.setCancelable(false);
							progressDialog.show();
							j.a(SettingsActivity.this).b(imagesUri)
							.b(progressDialog).b(new File(storageDir, 
									"images.zip"))
									.a(new com.a.a.b.f<File>() {	
								@Override
								public void a(Exception e, File arg1) {
									// A non-null exception in the callback is treated as failure
									// and only the error alert is shown.
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									if (e != null) {
										DialogUtils.showAlert(SettingsActivity.this,
												getResources().getString(R.string.err_title),
												getResources().getString(
														R.string.error_images_list_update_label));
										Log.d(logTag, logTag 
												+ Log.getStackTraceString(e));
									} else {
										// Shown again to cover the file work on the background
										// thread.
										progressDialog.show();
										new Thread(new Runnable() {
											@Override
											public void run() {
										// Existing images are removed before unzipping, and the
										// zip is deleted whatever unzipImages returned.
										ImageStorage.deleteAllImages("paddy_order");
										final boolean result = ImageStorage.unzipImages("paddy_order");
										ImageStorage.deleteZipFile("paddy_order");
										// Dialogs are touched only on the UI thread, so the result
										// is posted back here.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// A false unzip result shows the warning title with the
										// same error text used for a failed callback.
										if (result) {
											DialogUtils.showAlert(SettingsActivity.this,
													getResources().getString(R.string.success_title),
													getResources().getString(
															R.string.success_images_list_update_label));
										} else {
											DialogUtils.showAlert(SettingsActivity.this,
													getResources().getString(R.string.warn_title),
													getResources().getString(
															R.string.error_images_list_update_label));
										}
											}
										});
											}
										}).start();
									}
								}	
							});
						}
					});
					pnDialog.setNegativeButton(R.string.no, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// No only logs; nothing is changed.
							Log.d(logTag, logTag + " : noButton onClick() printer name");
						}
					});
					pnDialog.show();
				}				
			}
		});
	}
	
	/** 
	 * Show Printer name and images List
	 */
	final Runnable updateUiTask = new Runnable() {
		@Override
		public void run() {
			Log.d(logTag, logTag + " updateUI() method");
			// The images entry is shown only when IMGURI holds a non-empty value.
			imagesUri = appSettings.getOption("IMGURI");
			if (imagesUri != null && !imagesUri.isEmpty() 
					&& !imagesUri.equalsIgnoreCase("")) {
				imagesListLayout.setVisibility(View.VISIBLE);
			} else {
				imagesListLayout.setVisibility(View.GONE);
			}		
			printerName = EncryptedPrefs.readEncrypted("paddy_order_prefs", 
					SettingsActivity.this, "printer_name");
			// A stored name hides the find-printer entry; otherwise only that entry is shown.
			if (printerName != null && !printerName.isEmpty() &&
					!printerName.equalsIgnoreCase("")) {
				printerNameLayout.setVisibility(View.VISIBLE);
				printerNameLabel.setText(getResources().getString(R.string.printer_name_label) +
						printerName);
				findPrinterLayout.setVisibility(View.GONE);
			} else {
				printerNameLayout.setVisibility(View.GONE);
				findPrinterLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(logTag, logTag + " onResume() method");
		// Refreshing on each resume picks up changes made while the screen was hidden.
		runOnUiThread(updateUiTask);
	}
	
	/**
	 * Refresh the UI once a printer has been selected
	 */
	@Override
	public void onPrinterSelected() {
		// Called by PrinterConnectionDialogFragment through OnPrinterSelectedListener to redraw
		// with the new printer.
		Log.d(logTag, logTag + " : OnConnectionPrinter() method");
		runOnUiThread(updateUiTask);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// NavUtils goes to the parent activity declared for this one in the manifest.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
