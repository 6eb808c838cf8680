/*
 * Startup screen that prepares the local database and then opens the login screen. onCreate gets
 * the shared DatabaseHelper for "paddy_order.db" and creates the app folder through
 * DatabaseBackup. On resume it either alerts and finishes when DatabaseHelper reports a null path,
 * or, on the first resume only, runs the bundled SQL script statement by statement on a background
 * thread. Script errors are only logged, so LoginActivity still opens 4 seconds after the script
 * ends, and the splash finishes.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import biz.pridevel.paddysystem.Resources2;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.paddysystem.task.Decryptor;
import biz.pridevel.paddysystem.task.SqlScriptParser;
import biz.pridevel.paddysystem.utility.DialogUtils;

import java.io.IOException;

public class SplashActivity extends Activity {
	Intent loginIntent;
	private static final String logTag = SplashActivity.class.getSimpleName();
	DatabaseHelper database;
	/**
	 * Guards against running the script again when the activity resumes a second time.
	 */
	private boolean scriptStarted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Log.d(logTag, logTag + " onCreate() method");
		database = DatabaseHelper.getInstance(SplashActivity.this, "paddy_order.db");
		DatabaseBackup.createPaddyFolder("paddy_order");
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null database path ends the splash without running the script or opening login.
		if (DatabaseHelper.isPathNull()) {
			Log.d(logTag, logTag + " : Problemi con la ricerca del Database");
			DialogUtils.showAlert(SplashActivity.this, 
					getResources().getString(R.string.err_title), 
					getResources().getString(R.string.warn_database));
			finish();
		} else if (!scriptStarted) {
			// Runs only on the first resume, so the script and the login start happen once per
			// splash instance.
			scriptStarted = true;
			Thread queryThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Clean the database by running the bundled SQL script
					Log.d(DatabaseHelper.tag, DatabaseHelper.tag + " : cleanDatabase() method");
					try {
						// The raw resource goes through Decryptor and SqlScriptParser and is split
						// on ";", which removes every semicolon.
						String[] queries = SqlScriptParser.parseScript(Decryptor.decryptStream(database.context,
								database.context.getResources().openRawResource(Resources2.Raw.splash_script)))
								.split(";");
						// The helper is closed and reopened writable before statements run on its
						// database field.
						database.close();
						database.getWritableDatabase();
						Log.d(DatabaseHelper.tag, DatabaseHelper.tag + " : Esecuzione istruzioni script SQL");
						for (int i = 0; i < queries.length; i++) {
							// Fragments of two characters or fewer after trimming, such as the
							// blank tail after the last ";", are skipped; the semicolon is
							// appended back before execution.
							if (queries[i].trim().length() > 2) {
								Log.d(DatabaseHelper.tag, DatabaseHelper.tag + " : Query SQLite = " + queries[i]);
								database.database.execSQL(queries[i] + ";");
							}
						}
						Log.d(DatabaseHelper.tag, DatabaseHelper.tag + " : Script successfully executed");
					} catch (Resources.NotFoundException e) {
						Log.e(DatabaseHelper.tag, Log.getStackTraceString(e));
					} catch (IOException e) {
						Log.e(DatabaseHelper.tag, Log.getStackTraceString(e));
					} catch (Exception e) {
						Log.e(DatabaseHelper.tag, Log.getStackTraceString(e));
					} finally {
						// Runs on success and on every caught failure, so the login step below
						// always follows.
						database.close();
						Log.d(DatabaseHelper.tag, DatabaseHelper.tag + " : Database closed");
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The Handler is created on the UI thread; finish afterwards removes
							// the splash so Back from login does not return here.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
									startActivity(loginIntent);
									finish();
								}
							}, 4000);					
						}
					});					
				}
			});
			queryThread.start();
		}		
	}

}
