package biz.pridevel.paddysystem.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.StartCardDialogFragment;
import biz.pridevel.paddysystem.order.fragment.StopCardDialogFragment;
import biz.pridevel.paddysystem.task.AirplaneModeListener;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.SyncIntentFactory;
import biz.pridevel.paddysystem.utility.DialogUtils;

/**
 * The agent's home screen, opened by the login screen once the database holds synced data: the
 * working day (start, sync during the day, stop) and the agent's menu.
 */
public class MainActivity extends Activity implements StartCardDialogFragment.StartCardListener, StopCardDialogFragment.OnCompleteListener {

	private final AirplaneModeListener airplaneModeListener = new AirplaneModeListener();
	private OptionsManager options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		options = new OptionsManager(this);
		options.loadOptions("paddy_order.db");
		// The dialogs read GEST_STARTSTOP as 1 (automatic) or 2 (manual); without it the day has no start and stop.
		String startStopMode = options.getOption("GEST_STARTSTOP");
		if (!"1".equals(startStopMode) && !"2".equals(startStopMode)) {
			findViewById(R.id.start_button).setVisibility(View.GONE);
			findViewById(R.id.stop_button).setVisibility(View.GONE);
		}
		registerReceiver(airplaneModeListener, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
	}

	/** "start" from the start of the day to its stop, else "stop" or "" (WarehouseFragment reads it too). */
	private String dayState() {
		return EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "start_stop_state");
	}

	public void onStartClick(View view) {
		if ("start".equals(dayState())) {
			DialogUtils.showAlert(this, null, getString(R.string.warn_start_click_label));
		} else {
			new StartCardDialogFragment().show(getFragmentManager(), "fragment_dialog_start");
		}
	}

	public void onStopClick(View view) {
		if (!"start".equals(dayState())) {
			DialogUtils.showAlert(this, null, getString(R.string.warn_stop_click_label));
		} else {
			new StopCardDialogFragment().show(getFragmentManager(), "fragment_dialog_stop");
		}
	}

	@Override
	public void onStartCardSaved() {
		EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "start_stop_state", "start");
	}

	@Override
	public void onComplete() {
		EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "start_stop_state", "stop");
	}

	public void onSyncClick(View view) {
		if (!DialogUtils.isConnected(this)) {
			DialogUtils.showAlert(this, null, getString(R.string.warn_connection));
			return;
		}
		int warning = R.string.warn_sync;
		if ("start".equals(dayState())) {
			warning = R.string.warn_sync_start_state;
		} else if (!"0".equals(options.getOption("GESTMAGA_PRENOTATO"))) {
			// as the warehouse screen reads it: anything but "0" manages presale stock
			warning = R.string.warn_prenotato_sync;
		}
		confirm(warning, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startSync();
			}
		});
	}

	/** A sync of the agent's data in mode 1 (interactive, the login uses 2), between the sync scripts. */
	private void startSync() {
		DatabaseHelper.getInstance(this, "paddy_order.db").runSyncScript("paddy_order_prefs", "start",
				"start".equals(dayState()) ? 1 : 0);
		String versionCode = "0";
		try {
			versionCode = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// as the login screen: version 0
		}
		startActivityForResult(SyncIntentFactory.createSyncIntentWithCode(this, "paddy_order_prefs",
				EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "agent_code"),
				EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "agent_pass"), "pd", versionCode, "1", "1", "-1"), 1);
	}

	/** The sync's result, as the login screen reads it; a synced day stays on the home screen, and a failed sync only shows its error and keeps the data. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1) {
			return;
		}
		DatabaseHelper.getInstance(this, "paddy_order.db").runSyncScript("paddy_order_prefs", "stop", null);
		String action = data.getAction();
		Bundle message = new Bundle();
		if (resultCode == RESULT_OK) {
			if (action.equals("76")) {
				// the update installs
				finish();
			} else if (action.equals("75")) {
				logout();
			} else if (action.equals("79")) {
				message.putString("msg", data.getStringExtra("MSG"));
				showResult(data.getStringExtra("MSG").equals("") ? 13 : 15, message);
			} else {
				options.loadOptions("paddy_order.db");
				if ("1".equals(options.getOption("DOBKP"))) {
					DatabaseBackup.backupDatabase(this, "paddy_order", "paddy_order.db", true);
				}
				message.putString("msg", data.getStringExtra("MSG"));
				showResult(15, message);
			}
		} else if (action.equals("74")) {
			message.putString("msg", getString(R.string.err_connMsgRav));
			showResult(12, message);
		} else if (action.equals("73")) {
			message.putString("msg", data.getStringExtra("ERROR"));
			showResult(12, message);
		} else if (!action.equals("78")) {
			String error = data.getStringExtra("ERROR");
			message.putString("msg", error.equals("") ? getString(R.string.err_msgRav) : error);
			showResult(12, message);
		}
	}

	private void showResult(int code, Bundle message) {
		LoginActivity.LoginDialogFragment.newInstance(code, message).show(getFragmentManager(), "fragment_dialog_login");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(airplaneModeListener);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_zones:
			startActivity(new Intent(this, GeographicActivity.class));
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.action_warehouse:
			startActivity(new Intent(this, WarehouseListActivity.class));
			return true;
		case R.id.action_fuel:
			startActivity(new Intent(this, FuelListActivity.class));
			return true;
		case R.id.action_movements:
			startActivity(new Intent(this, MovementsListMainActivity.class));
			return true;
		case R.id.action_contacts:
			startActivity(new Intent(this, ContactsActivity.class));
			return true;
		case R.id.action_backup:
			confirm(R.string.warn_backup_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DatabaseBackup.backupDatabase(MainActivity.this, "paddy_order", "paddy_order.db", false);
					DialogUtils.showAlert(MainActivity.this, null, getString(DatabaseBackup.hasInstantDb("paddy_order")
							? R.string.success_backup_label : R.string.warn_no_backup_label));
				}
			});
			return true;
		case R.id.action_help:
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		case R.id.action_logout:
			// As the login screen does on a remote logout: the database goes, the login form follows.
			confirm(R.string.warn_logout, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					logout();
				}
			});
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void logout() {
		DatabaseHelper.getInstance(this, "paddy_order.db").close();
		DatabaseHelper.deleteDatabase();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	private void confirm(int message, DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(this).setTitle(R.string.warn_title).setMessage(message)
				.setPositiveButton(R.string.yes, onYes).setNegativeButton(R.string.no, null).show();
	}
}
