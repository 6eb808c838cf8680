package biz.pridevel.paddysystem.config;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import biz.pridevel.paddysystem.Resources2;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.SqlScriptParser;
import biz.pridevel.paddysystem.task.Decryptor;

import java.io.File;
import java.io.IOException;

/**
 * Singleton helper whose schema comes from encrypted raw scripts rather than from
 * onCreate/onUpgrade. Each script is decrypted, parsed, split on ";" and run inside one
 * transaction, so a failing statement rolls back the whole script. Placeholders such as {lat} are
 * filled in by plain text replacement before execution.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static String databaseDirectory                  = null;
	private static String databaseFileName                   = null; // Database name
	public static final String tag = DatabaseHelper.class.getSimpleName();
	private static DatabaseHelper instance                   = null;
	public SQLiteDatabase database;
	public final Context context;
	
	// Singleton accessor
	public static synchronized DatabaseHelper getInstance(Context context, String dbName) {
		new StringBuilder(tag).append(" getInstance() method");
		if (instance == null) {
			new StringBuilder(tag).append(" : dbHelper == null");
			instance = new DatabaseHelper(context, dbName);
		}
		return instance;
	}
	
	// Class Constructor
	private DatabaseHelper(Context context, String dbName) {
		// Version 7 must match the setVersion(7) calls in createDatabase and upgradeDb. onCreate
		// and onUpgrade only log, so the version number alone never changes the schema.
		super(context, dbName, null, 7);
		
		// initializing the path to null.
		databaseDirectory = null;
		
		// keeping this context for later use.
		this.context      = context;
		
		// keeping dbName for later use (the file name).
		databaseFileName  = dbName;
		
		new StringBuilder(tag).append(" constructor");
		
		// Setting the path
		new StringBuilder(tag).append(" setPath() method");
		// In release builds the app's own database directory is used and created if missing. In
		// debug builds the external storage root is used, and the directory stays null when it is
		// not writable.
		if (!BuildFlags.DEBUG_ENABLED) {
			File databaseFile = this.context.getDatabasePath(databaseFileName); // the complete database path (not the file)
			new StringBuilder(tag).append(" : Db file = ").append(databaseFile.toString());
			
			// the file's directory is created if it does not exist.
			File directory = new File(databaseFile.getParent());
			new StringBuilder(tag).append(" : Db Directory = ").append(directory.toString());
			if (!directory.exists()) {
				new StringBuilder(tag).append(" : Directory does not exists");
				directory.mkdirs();
			}
			new StringBuilder(tag).append(" : File Database exists = ").append(databaseFile.exists());
			
			/// getting the database path : folder + file name
			databaseDirectory = directory.toString() + File.separator;
		}
		// In debug mode the database resides on the memory card.
		else {
			new StringBuilder(tag).append(" : Database will be stored on SD");
			File directory = Environment.getExternalStorageDirectory();
			if (directory != null && directory.canWrite()) {
				databaseDirectory = directory.getAbsolutePath() + File.separator;
				new StringBuilder(tag).append(" : Db Directory = ").append(databaseDirectory);
			} else {
				new StringBuilder(tag).append(" : Db Directory = null");
				databaseDirectory = null;
			}
		}
		new StringBuilder(tag).append(" path : ").append(databaseDirectory);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		new StringBuilder(tag).append(" onCreate() method");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		new StringBuilder(tag).append(" onUpgrade() method");
	}
	// Database directory (null when it could not be set)
	public static String getDatabaseDirectory() {
		return databaseDirectory;
	}
	// Check for null path
	public static boolean isPathNull() {
		new StringBuilder(tag).append(" pathIsNull() method");
		return (databaseDirectory==null) ? true:false;
	}
    // Check if the database file exists (if yes => will be not empty)
	public static boolean checkDatabase() {
		// Variabile di ritorno
		boolean dbOpened = true;
		SQLiteDatabase db = null;
		try { 
			// databaseDirectory must be set first. A null directory is concatenated as the text
			// "null".
			String dbPath = databaseDirectory + databaseFileName;
			// The database is opened read-only just to probe it. Any SQLiteException, such as a
			// missing file, yields false, and a successful open is closed again before returning.
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) { 
				new StringBuilder(tag).append(" : SQLiteException"); // database does not exist
			}
			// Always close a database if you opened it once.
			if (db != null)	db.close();
			new StringBuilder(tag).append(" : CheckDatabase = ").append(db != null);
			dbOpened = (db==null) ?  false : true; // keeping track of the outcome
		return dbOpened;
	}
	// method to create the database
	public final void createDatabase(String id)   throws SQLException {
		Resources res                             = null;
		String sqlscript                          = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		new StringBuilder(tag).append(" : create() method");
		
		try {
			res=context.getResources();
			sqlscript=Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.paddy_db)); // gets database script in encrypted form
			sqlstatements=SqlScriptParser.parseScript(sqlscript); // parsing and extracting sql statements
			// Statements are split on every ";", so a script must not contain a semicolon inside a
			// literal or a trigger body. The ";" is appended again when each piece is executed.
			SqlStatement=sqlstatements.split(";");	               // split statements by the delimiter ";"
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
		} catch (IOException e) {
			Log.getStackTraceString(e);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}
		
		// If reading the script failed above, SqlStatement is still null and the loop throws. The
		// database file is still created, and the finally block still stamps it as version 7.
		try {
			// creating an empty database
			String fullName = databaseDirectory + databaseFileName;
			database = SQLiteDatabase.openDatabase(fullName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			new StringBuilder(tag).append(" : Database creato");
			// filling the database with the collected sql statements
			database.beginTransaction();
			new StringBuilder(tag).append(" : Esecuzione istruzioni script SQL");
			for (int s=0; s<SqlStatement.length; s++) {	
				new StringBuilder(tag).append(" : Query SQLite = ").append(SqlStatement[s]);
				// Fragments of 3 characters or fewer after trimming are skipped, for example the
				// whitespace left after the final ";".
				if (SqlStatement[s].trim().length() > 3) {
					database.execSQL(SqlStatement[s]+";");
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			database.setVersion(7);
			new StringBuilder(tag).append(" : DB creato");
		} catch (Exception e) {
			Log.getStackTraceString(e);
			database.endTransaction();
		} finally {
			new StringBuilder(tag).append(" : Versione DB = ").append(database.getVersion());
			database.setVersion(7);
			EncryptedPrefs.saveEncrypted(id, context, "db_new_version", Integer.toString(database.getVersion()));
			EncryptedPrefs.saveEncrypted(id, context, "db_prev_version", Integer.toString(database.getVersion()));			
		}
	}
	// method to run an update script on the database
	public final void upgradeDb(Integer scriptid) {
		int statementsLenght                      = 0;
		Resources res                             = null;
		String sqlscript                          = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		new StringBuilder(tag).append(" : upgradeDb() method");
		try {
			res=context.getResources();
			sqlscript=Decryptor.decryptStream(context, res.openRawResource(scriptid.intValue())); // gets database script
			sqlstatements=SqlScriptParser.parseScript(sqlscript);
			SqlStatement=sqlstatements.split(";");
			statementsLenght=SqlStatement.length;
			getWritableDatabase(); // open writable database
			database.beginTransaction();
			new StringBuilder(tag).append(" : Esecuzione istruzioni script SQL di update");
			for (int s=0; s<statementsLenght; s++) {	
				new StringBuilder(tag).append(" : Query SQLite = ").append(SqlStatement[s]);
				if (SqlStatement[s].length() > 3) {
					database.execSQL(SqlStatement[s]+";");
				}
			}
			database.setTransactionSuccessful();
			// setting the new version
			database.setVersion(7);
			new StringBuilder(tag).append(" : Script successfully executed");
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
		} catch (IOException e) {
			Log.getStackTraceString(e);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		} finally {
    		// endTransaction commits only if setTransactionSuccessful was reached. Otherwise every
    		// statement of the script is rolled back.
    		database.endTransaction();
    		close();
    		new StringBuilder(tag).append(" : Database closed");
    	}
	}
	// run sync start/stop script
	public final void runSyncScript(String id, String action, Integer id_autista) throws SQLException {
		int statementsLenght                      = 0;
		Resources res                             = null;
		String sqlscript                          = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		new StringBuilder(tag).append(" : createCache() method");
		try {
			res=context.getResources();
			// Only "stop" (case-insensitive) selects the stop script; any other action runs the
			// start script.
			if (action.equalsIgnoreCase("stop")) {
				sqlscript=Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.sync_stop_script));
				
			} else {
				sqlscript=Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.sync_start_script));
			}
			sqlstatements=SqlScriptParser.parseScript(sqlscript);
			SqlStatement=sqlstatements.split(";");
			statementsLenght=SqlStatement.length;
			// reopening the database in write mode
			close();
			getWritableDatabase();
			database.beginTransaction();
			new StringBuilder(tag).append(" : Esecuzione istruzioni script SQL");
			// retrieving longitude and latitude data is gps is enabled
			OptionsManager opzioni = new OptionsManager(context);
			String gestgps = opzioni.getOption("GEST_GPS");
			// "nd" is used when the GEST_GPS option is not "1".
			String latitude = "nd";
			String longitude = "nd";
			if (gestgps != null && gestgps.equalsIgnoreCase("1")) {
				latitude = EncryptedPrefs.readEncrypted(id, context, "customer_gps_latitude");
				longitude = EncryptedPrefs.readEncrypted(id, context, "customer_gps_longitude");
			}  
			for (int s=0; s<statementsLenght; s++) {
				// Placeholders are replaced only for "start" with a non-null id_autista; in other
				// cases they reach SQLite unchanged. The driver id is an integer and is inserted
				// without quotes.
				if (action.equalsIgnoreCase("start") && id_autista != null) {
					SqlStatement[s] = SqlStatement[s].replace("{save}", Integer.toString(id_autista.intValue()));
					SqlStatement[s] = SqlStatement[s].replace("{lat}", latitude);
					SqlStatement[s] = SqlStatement[s].replace("{lon}", longitude);
				}
				new StringBuilder(tag).append(" : Query SQLite = ").append(SqlStatement[s]);
				database.execSQL(SqlStatement[s]+";");
			}
			database.setTransactionSuccessful();
			new StringBuilder(tag).append(" : Script successfully executed");
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
		} catch (IOException e) {
			Log.getStackTraceString(e);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		} finally {
			database.endTransaction();
			close();
			new StringBuilder(tag).append(" : Database closed");
		}
	}
	// start/stop check script
	public final boolean runStartStopScript(String id, int scriptType, String id_bdcautista, String km_partenza) throws SQLException {
		
		boolean status                            = false;
		int statementsLenght                      = 0;
		Resources res                             = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		String[] SqlCheckStatement                = null;
		new StringBuilder(tag).append(" : createStartStopScript() method");
		
		try {
			res=context.getResources();
			String checkSqlStatement = "";
			switch (scriptType) {
				// scriptType 1 selects the stop scripts; every other value selects the start
				// scripts.
				case 1:
					SqlCheckStatement  = new String[] {"stop"};
					checkSqlStatement = Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.stop_script));
					break;
				default:
					SqlCheckStatement  = new String[] {"start"};
					checkSqlStatement = Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.start_script));
					break;
			}
			sqlstatements=SqlScriptParser.parseScript(checkSqlStatement);
			SqlStatement=sqlstatements.split(";");
			statementsLenght=SqlStatement.length;
			// reopening the database in read mode
			close();
			getReadableDatabase();
			new StringBuilder(tag).append(" : Esecuzione check start/stop per evitare il doppio start stop dovuto al bug delle shared preferences");
			
			// The check runs on a read-only connection, before any transaction is opened.
			Cursor cursor = selectQuery2(SqlCheckStatement, "8SHpqnzgcfaRcvXQN3NMOekBuZQDGAqkF5jahrbVC9aOdzkgafso3otlFt5YDzpRBOKI3G5D/op9HvWc+BTawfDO3NZF8SQ2AA/CEqDlRQmJaguWBtZLhjZ03Wtttgj7732Th4jzoac5Uxnx8qutYbBqQ8AT2RxhBoe5m+yCq100u3oOndogNzOyM2S3QupZ", true);
			// A statecheck of 1 means the start/stop step must not run again, which avoids a
			// repeated start or stop. The early return reports true, the same as a successful run.
			// The finally block still closes the database.
			int checkstate = cursor.getInt(cursor.getColumnIndex("statecheck"));
			if (Integer.valueOf(checkstate) == 1) {
				status = true;
				return status;
			}
			
			close();
			getWritableDatabase();
			database.beginTransaction();
			new StringBuilder(tag).append(" : Esecuzione istruzioni script SQL");
			// retrieving longitude and latitude data is gps is enabled
			OptionsManager opzioni = new OptionsManager(context);
			String gestgps = opzioni.getOption("GEST_GPS");
			String latitude = "nd";
			String longitude = "nd";
			if (gestgps != null && gestgps.equalsIgnoreCase("1")) {
				latitude = EncryptedPrefs.readEncrypted(id, context, "customer_gps_latitude");
				longitude = EncryptedPrefs.readEncrypted(id, context, "customer_gps_longitude");
			}
			// Single quotes are doubled so the value can sit inside a '...' SQL literal; for
			// example O'Neil becomes O''Neil. When id_bdcautista is null, {automezzoId} is left as
			// it is.
			String id_bdcautista_safe = id_bdcautista;
			if (id_bdcautista_safe != null) {
				id_bdcautista_safe = id_bdcautista_safe.replace("'","''");
			}
			// km_partenza must not be null. A null ends in the generic catch, and the method
			// returns false.
			String km_partenza_safe = km_partenza;
			km_partenza_safe = km_partenza_safe.replace("'","''");
			for (int s=0; s<statementsLenght; s++) {
				if (id_bdcautista_safe != null) {
					SqlStatement[s] = SqlStatement[s].replace("{automezzoId}", id_bdcautista_safe);
				}
				SqlStatement[s] = SqlStatement[s].replace("{automezzoKm}", km_partenza_safe);
				SqlStatement[s] = SqlStatement[s].replace("{lat}", latitude);
				SqlStatement[s] = SqlStatement[s].replace("{lon}", longitude);
				new StringBuilder(tag).append(" : Query SQLite = ").append(SqlStatement[s]);
				database.execSQL(SqlStatement[s]+";");
			}
			database.setTransactionSuccessful();
			new StringBuilder(tag).append(" : Script successfully executed");
			status = true;
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
			status = false;
		} catch (IOException e) {
			Log.getStackTraceString(e);
			status = false;
		} catch (Exception e) {
			Log.getStackTraceString(e);	
			status = false;
		} finally {
    		// The guard is needed because the early return above, or a failure before
    		// beginTransaction, reaches this block with no open transaction.
    		if (database.inTransaction()) {
    			database.endTransaction();
    		}
    		close();
    		new StringBuilder(tag).append(" : Database closed");
    	}
		return status;
	}
	// run customer data update
	public final void runCustomerScript(String groupFlag, Integer resetDoc) throws SQLException {
		int statementsLenght                      = 0;
		Resources res                             = null;
		String sqlscript                          = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		new StringBuilder(tag).append(" : createCache() method");
		try {
			res=context.getResources();
			sqlscript=Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.customer_script));
			sqlstatements=SqlScriptParser.parseScript(sqlscript);
			SqlStatement=sqlstatements.split(";");
			statementsLenght=SqlStatement.length;
			// reopening the database in write mode
			close();
			getWritableDatabase();
			database.beginTransaction();
			new StringBuilder(tag).append(" : Esecuzione istruzioni script SQL");
			// groupFlag and resetDoc must both be non-null; a null ends in the generic catch, and
			// the transaction is rolled back.
			String groupFlag_safe = groupFlag;
			groupFlag_safe = groupFlag_safe.replace("'","''");
			for (int s=0; s<statementsLenght; s++) {
				new StringBuilder(tag).append(" : Query SQLite before replace = ").append(SqlStatement[s]);
				SqlStatement[s] = SqlStatement[s].replace("{groupflag}", groupFlag_safe);
				// resetDoc is inserted unquoted as its decimal text; for example 0 becomes "0".
				SqlStatement[s] = SqlStatement[s].replace("{resetdoc}", resetDoc.toString());
				new StringBuilder(tag).append(" : Query SQLite = ").append(SqlStatement[s]);
				database.execSQL(SqlStatement[s]+";");
			}
			database.setTransactionSuccessful();
			new StringBuilder(tag).append(" : Script successfully executed");
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
		} catch (IOException e) {
			Log.getStackTraceString(e);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		} finally {
			database.endTransaction();
			close();
			new StringBuilder(tag).append(" : Database closed");
		}
	}
	// open an existing customer document
	public final void openDocument(String clienteId, String destinazioneId) throws SQLException {
		int statementsLenght                      = 0;
		Resources res                             = null;
		String sqlscript                          = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		new StringBuilder(tag).append(" : openDocument() method");
		try {
			res=context.getResources();
			sqlscript=Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.customer_opendocum));
			sqlstatements=SqlScriptParser.parseScript(sqlscript);
			SqlStatement=sqlstatements.split(";");
			statementsLenght=SqlStatement.length;
			// reopening the database in write mode
			close();
			getWritableDatabase();
			database.beginTransaction();
			new StringBuilder(tag).append(" : Esecuzione istruzioni script SQL");
			// Both ids must be non-null. Each is quoted the same way before replacement.
			String clienteId_quoted = clienteId.replace("'","''");
			String destinazioneId_quoted = destinazioneId.replace("'","''");
			for (int s=0; s<statementsLenght; s++) {
				SqlStatement[s] = SqlStatement[s].replace("{cliente_id}", clienteId_quoted);
				SqlStatement[s] = SqlStatement[s].replace("{destinazione_id}", destinazioneId_quoted);
				new StringBuilder(tag).append(" : Query SQLite = ").append(SqlStatement[s]);
				database.execSQL(SqlStatement[s]+";");
			}
			database.setTransactionSuccessful();
			new StringBuilder(tag).append(" : Script successfully executed");
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
		} catch (IOException e) {
			Log.getStackTraceString(e);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		} finally {
			database.endTransaction();
			close();
			new StringBuilder(tag).append(" : Database closed");
		}
	}
	// create a document and resets the customer data session
	public final boolean createDocument(String id, String idcliente, String destinazione, String documDate, String documNoteTestata, String customergroupflag) throws SQLException {
		boolean opStatus = true;
		int statementsLenght                      = 0;
		Resources res                             = null;
		String sqlscript                          = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		new StringBuilder(tag).append(" : createDocument() method");
		try {
			res=context.getResources();
			sqlscript=Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.save_script));
			sqlstatements=SqlScriptParser.parseScript(sqlscript);
			SqlStatement=sqlstatements.split(";");
			statementsLenght=SqlStatement.length;
			getWritableDatabase();
			database.beginTransaction();
			new StringBuilder(tag).append(" : Esecuzione istruzioni script SQL");
			String idcliente_safe = idcliente;
			idcliente_safe = idcliente_safe.replace("'","''");
			String destinazione_safe = destinazione;
			destinazione_safe = destinazione_safe.replace("'","''");
			for (int s=0; s<statementsLenght; s++) {
				SqlStatement[s] = SqlStatement[s].replace("{cliente_id}", idcliente_safe);
				SqlStatement[s] = SqlStatement[s].replace("{destinazione_id}", destinazione_safe);
				new StringBuilder(tag).append(" : Query SQLite = ").append(SqlStatement[s]);
				database.execSQL(SqlStatement[s]+";");
			}
			database.setTransactionSuccessful();
			new StringBuilder(tag).append(" : Script successfully executed");
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
			return false;
		} catch (IOException e) {
			Log.getStackTraceString(e);
			return false;
		} catch (Exception e) {
			Log.getStackTraceString(e);
			return false;
		} finally {
			database.endTransaction();
			close();
			new StringBuilder(tag).append(" : Database closed");
		}
		// resets customer data
		try {
			// resetDoc 0 is passed for {resetdoc}.
			runCustomerScript(customergroupflag, Integer.valueOf(0));
		} catch (Exception e) {
			Log.getStackTraceString(e);
			return false;
		}
		// saving document's notes
		try {
			// retrieving longitude and latitude data is gps is enabled
			OptionsManager opzioni = new OptionsManager(context);
			String gestgps = opzioni.getOption("GEST_GPS");
			// As in the other scripts, "nd" stands in for the coordinates when GEST_GPS is not
			// "1".
			String latitude = "nd";
			String longitude = "nd";
			if (gestgps != null && gestgps.equalsIgnoreCase("1")) {
				latitude = EncryptedPrefs.readEncrypted(id, context, "customer_gps_latitude");
				longitude = EncryptedPrefs.readEncrypted(id, context, "customer_gps_longitude");
			}  
			runQuery(36, new String[] {EncryptedPrefs.readEncrypted(id, context, "agent_code"), documDate, documNoteTestata, latitude, longitude});
			return opStatus;
		} catch (Exception e) {
			Log.getStackTraceString(e);
			return false;
		}
	}	
}
