package biz.pridevel.paddysystem.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.AirplaneModeListener;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.paddysystem.utility.DialogUtils;

/**
 * The agent's home screen, opened by the login screen once the database holds synced data.
 */
public class MainActivity extends Activity {

	private final AirplaneModeListener airplaneModeListener = new AirplaneModeListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new OptionsManager(this).loadOptions("paddy_order.db");
		registerReceiver(airplaneModeListener, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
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
		case R.id.action_logout:
			// As the login screen does on a remote logout: the database goes, the login form follows.
			confirm(R.string.warn_logout, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DatabaseHelper.getInstance(MainActivity.this, "paddy_order.db").close();
					DatabaseHelper.deleteDatabase2();
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					finish();
				}
			});
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void confirm(int message, DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(this).setTitle(R.string.warn_title).setMessage(message)
				.setPositiveButton(R.string.yes, onYes).setNegativeButton(R.string.no, null).show();
	}
}
