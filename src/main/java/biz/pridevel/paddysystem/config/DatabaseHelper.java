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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.Map;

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
	public final void createDatabase(String prefsName)   throws SQLException {
		Resources res                             = null;
		String sqlscript                          = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		boolean created                           = false;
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
		// database file is still created, but the failure is rethrown and no version is stamped.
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
			created = true;
		} catch (Exception e) {
			Log.getStackTraceString(e);
			endOpenTransaction();
			throw new SQLException("createDatabase failed", e);
		} finally {
			if (created) {
				new StringBuilder(tag).append(" : Versione DB = ").append(database.getVersion());
				database.setVersion(7);
				EncryptedPrefs.saveEncrypted(prefsName, context, "db_new_version", Integer.toString(database.getVersion()));
				EncryptedPrefs.saveEncrypted(prefsName, context, "db_prev_version", Integer.toString(database.getVersion()));
			}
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
    		endOpenTransaction();
    		close();
    		new StringBuilder(tag).append(" : Database closed");
    	}
	}
	// run sync start/stop script
	public final void runSyncScript(String prefsName, String action, Integer dayStarted) throws SQLException {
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
				latitude = EncryptedPrefs.readEncrypted(prefsName, context, "customer_gps_latitude");
				longitude = EncryptedPrefs.readEncrypted(prefsName, context, "customer_gps_longitude");
			}  
			for (int s=0; s<statementsLenght; s++) {
				// Placeholders are replaced only for "start" with a non-null dayStarted; in other
				// cases they reach SQLite unchanged. The day state (1 started, 0 not) is inserted
				// without quotes.
				if (action.equalsIgnoreCase("start") && dayStarted != null) {
					SqlStatement[s] = SqlStatement[s].replace("{save}", Integer.toString(dayStarted.intValue()));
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
			endOpenTransaction();
			close();
			new StringBuilder(tag).append(" : Database closed");
		}
	}
	// start/stop check script
	public final boolean runStartStopScript(String prefsName, int scriptType, String vehicleId, String km) throws SQLException {
		
		boolean status                            = false;
		int statementsLenght                      = 0;
		Resources res                             = null;
		String sqlstatements                      = null;
		String[] SqlStatement                     = null;
		String[] checkArgs                        = null;
		new StringBuilder(tag).append(" : createStartStopScript() method");
		
		try {
			res=context.getResources();
			String checkSqlStatement = "";
			switch (scriptType) {
				// scriptType 1 selects the stop scripts; every other value selects the start
				// scripts.
				case 1:
					checkArgs  = new String[] {"stop"};
					checkSqlStatement = Decryptor.decryptStream(context, res.openRawResource(Resources2.Raw.stop_script));
					break;
				default:
					checkArgs  = new String[] {"start"};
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
			Cursor cursor = selectQuery(checkArgs, "8SHpqnzgcfaRcvXQN3NMOekBuZQDGAqkF5jahrbVC9aOdzkgafso3otlFt5YDzpRBOKI3G5D/op9HvWc+BTawfDO3NZF8SQ2AA/CEqDlRQmJaguWBtZLhjZ03Wtttgj7732Th4jzoac5Uxnx8qutYbBqQ8AT2RxhBoe5m+yCq100u3oOndogNzOyM2S3QupZ", true);
			// A statecheck of 1 means the start/stop step must not run again, which avoids a
			// repeated start or stop. The early return reports true, the same as a successful run.
			// The finally block still closes the database.
			int checkstate;
			try {
				checkstate = cursor.getInt(cursor.getColumnIndex("statecheck"));
			} finally {
				cursor.close();
			}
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
				latitude = EncryptedPrefs.readEncrypted(prefsName, context, "customer_gps_latitude");
				longitude = EncryptedPrefs.readEncrypted(prefsName, context, "customer_gps_longitude");
			}
			// Single quotes are doubled so the value can sit inside a '...' SQL literal; for
			// example O'Neil becomes O''Neil. When vehicleId is null, {automezzoId} is left as
			// it is.
			String vehicleIdSafe = vehicleId;
			if (vehicleIdSafe != null) {
				vehicleIdSafe = vehicleIdSafe.replace("'","''");
			}
			// km must not be null. A null ends in the generic catch, and the method
			// returns false.
			String kmSafe = km.replace("'","''");
			for (int s=0; s<statementsLenght; s++) {
				if (vehicleIdSafe != null) {
					SqlStatement[s] = SqlStatement[s].replace("{automezzoId}", vehicleIdSafe);
				}
				SqlStatement[s] = SqlStatement[s].replace("{automezzoKm}", kmSafe);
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
			String groupFlag_safe = groupFlag.replace("'","''");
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
			throw new SQLException("customer script failed", e);
		} finally {
			endOpenTransaction();
			close();
			new StringBuilder(tag).append(" : Database closed");
		}
	}
	// open an existing customer document
	public final boolean openDocument(String clienteId, String destinazioneId) throws SQLException {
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
			return true;
		} catch (Resources.NotFoundException e) {
			Log.getStackTraceString(e);
		} catch (IOException e) {
			Log.getStackTraceString(e);
		} catch (Exception e) {
			Log.e(tag, Log.getStackTraceString(e));
		} finally {
			endOpenTransaction();
			close();
			new StringBuilder(tag).append(" : Database closed");
		}
		return false;
	}
	// create a document and resets the customer data session
	public final boolean createDocument(String prefsName, String idcliente, String destinazione, String jsonDoc, String signature, String customergroupflag) throws SQLException {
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
			String idcliente_safe = idcliente.replace("'","''");
			String destinazione_safe = destinazione.replace("'","''");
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
			endOpenTransaction();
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
				latitude = EncryptedPrefs.readEncrypted(prefsName, context, "customer_gps_latitude");
				longitude = EncryptedPrefs.readEncrypted(prefsName, context, "customer_gps_longitude");
			}  
			runQuery(36, new String[] {EncryptedPrefs.readEncrypted(prefsName, context, "agent_code"), jsonDoc, signature, latitude, longitude});
			return opStatus;
		} catch (Exception e) {
			Log.getStackTraceString(e);
			return false;
		}
	}

    /**
     * Esegue lo script per la creazione della preview report HTML
     * @param cust {@value cust}
     * @param dest {@value dest}
     * @param interCode {@value interCode}
     * @param parameters Parametri JSON per il replace
     */
    public final void executePreHtmlScript(String cust, String dest, String interCode, String parameters) throws SQLException
    {
        // Errors are logged and swallowed, so a failed script leaves no trace for the caller.
        // Nothing is committed, because setTransactionSuccessful is never reached.
        Log.d(tag, " : createPreHtml() method");
        String data = "";
        try {
            OptionsManager optionsManager = new OptionsManager(this.context);
            // The handle is closed first so that getWritableDatabase replaces any read-only handle
            // left by an earlier select with a fresh read-write one.
            this.close();
            this.getWritableDatabase();
            this.database.beginTransaction();
            Log.d(tag, " : Esecuzione istruzioni script SQL");
            String script = null;
            Log.d(tag, " : Replacing parameters");
            // Strings of five characters or fewer are not parsed. For example, "{}" (length 2)
            // falls through to the default script with no JSON substitutions.
            if (parameters != null && parameters.length() > 5) {
                java.lang.reflect.Type mapType = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> params = new Gson().fromJson(parameters, mapType);
                if (params != null && params.size() > 0 && params.containsKey("layout")) {
                    if (params.get("layout").equalsIgnoreCase("default")) {
                        script = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_default_preset_json));
                    } else if (params.get("layout").equalsIgnoreCase("report")) {
                        script = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_report_preset_json));
                    }
                } else {
                    script = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_default_preset_json)); //default
                }
                data = SqlScriptParser.parseScript(script);
                // JSON values are substituted before the fixed placeholders below. A key named
                // "cliente_id" therefore fills {cliente_id} in place of cust.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    data = data.replace("{" + entry.getKey() + "}", escapeLiteral(entry.getValue()));
                }
            }
            // Layout sconosciuto o parametri assenti: script di default senza sostituzioni
            if (script == null) {
                data = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_default_preset_json)); //default
                data = SqlScriptParser.parseScript(data);
            }
            // escapeLiteral returns null for null, and String.replace throws NullPointerException
            // on a null replacement. A missing option or argument therefore ends in the catch
            // below and nothing is executed.
            data = data.replace("{cliente_id}", escapeLiteral(cust)).replace("{destinazione_id}", escapeLiteral(dest)).replace("{intercode}", escapeLiteral(interCode))
                    .replace("{C1002_DOCLOTTOPRINT}", escapeLiteral(optionsManager.getOption("C1002_DOCLOTTOPRINT")))
                    .replace("{C1002_DOCFOOTER}", escapeLiteral(optionsManager.getOption("C1002_DOCFOOTER")));
            // Each statement of the script is passed to its own execSQL call.
            for (String statement : splitStatements(data)) {
                if (statement.trim().length() > 0) {
                    this.database.execSQL(statement + ";");
                }
            }
            this.database.setTransactionSuccessful();
            Log.d(tag, " : Script successfully executed");
        } catch (Resources.NotFoundException e) {
            Log.getStackTraceString(e);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        } finally {
            // The transaction is ended only if one was begun. Without setTransactionSuccessful,
            // ending it rolls back every statement of the script.
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
            Log.d(tag, " : Database closed");
        }
    }

    /**
     * Esegue lo script sql per la costruzione del documento HTML leggibile per l'utente
     * @param cust {@value cust}
     * @param dest {@value dest}
     * @param interCode {@value interCode}
     * @param parameters Parametri JSON per il replace
     * @return cursor
     */
    public final Cursor queryHtml(String cust, String dest, String interCode, String parameters) throws SQLException
    {
        // Returns null on any error. Otherwise it returns a cursor already positioned on the first
        // row, which the caller must close.
        Log.d(tag, " : createHtml() method");
        String data = "";
        Cursor cursor = null;
        try {
            OptionsManager optionsManager = new OptionsManager(this.context);
            Log.d(tag, " : Esecuzione script SQL");
            Log.d(tag, " : Replacing parameters");
            String script = null;
            if (parameters != null && parameters.length() > 5) {
                java.lang.reflect.Type mapType = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> params = new Gson().fromJson(parameters, mapType);
                if ((params != null && params.size() > 0) && (params != null && params.containsKey("layout"))) {
                    if (params.get("layout").equalsIgnoreCase("default")) {
                        script = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_default_print_json));
                    } else if (params.get("layout").equalsIgnoreCase("report")) {
                        script = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_report_print_json));
                    }
                } else {
                    script = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_default_print_json)); //default
                }
                data = SqlScriptParser.parseScript(script);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    data = data.replace("{" + entry.getKey() + "}", escapeLiteral(entry.getValue()));
                }
            }
            // Layout sconosciuto o parametri assenti: script di default senza sostituzioni
            if (script == null) {
                data = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_docum_default_print_json)); //default
                data = SqlScriptParser.parseScript(data);
            }
            data = data.replace("{cliente_id}", escapeLiteral(cust)).replace("{destinazione_id}", escapeLiteral(dest))
                    .replace("{intercode}", escapeLiteral(interCode))
                    .replace("{C1002_DOCLOTTOPRINT}", escapeLiteral(optionsManager.getOption("C1002_DOCLOTTOPRINT")))
                            .replace("{C1002_DOCFOOTER}", escapeLiteral(optionsManager.getOption("C1002_DOCFOOTER")));
            // The select opens the database read-only, replacing any read-write handle held in the
            // field.
            cursor = this.selectQuery(null, data, false);
            Log.d(tag, " : Script successfully executed");
        } catch (Resources.NotFoundException e) {
            Log.getStackTraceString(e);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return cursor;
    }

    /**
     * Esegue lo script sql per la costruzione del report di magazzino in HTML
     * @param layout Modello di report da scegliere
     * @return cursor, null in caso di errore
     */
    public final Cursor queryWarehouseHtml(int layout) throws SQLException
    {
        Log.d(tag, " : createWarehouseHtml() method");
        String data = null;
        Cursor cursor = null;
        try {
            Log.d(tag, " : Esecuzione script SQL");
            // default shares case 0, so any layout other than 1 gets the first query.
            switch (layout) {
                default:
                case 0:
                    data = "blwlLhSWnSNBd3+ERqk/rgofbKzB4OfJKZqdk2lNgVXAX4CSW46JHQf5jLUG02WLWhrKqSxxUUdW3MLQ7sCvQ3WxGvs1mnvTfy/rmZXT1KkfKvBxlFHFGCdaYFxJfkogiRnYeXaj9bLy7egNxd05Ec3qOVa31qAKSaudv5ovA+idBxhayUvyDYkKPKfQfoHaMe415n9j87DWRhTB6N2TmQ==";
                    break;
                case 1:
                    data = "blwlLhSWnSNBd3+ERqk/rgofbKzB4OfJKZqdk2lNgVXAX4CSW46JHQf5jLUG02WLWhrKqSxxUUdW3MLQ7sCvQ3WxGvs1mnvTfy/rmZXT1KkfKvBxlFHFGCdaYFxJfkogesUk5WT9C1jigi4eNlF8uVE1e+8/fRE89C01jmSXu7P+tosjcOmXr9u7q/gBic+RWtxH4n//jmY55B2lszNBMw==";
                    break;
            }
            // Both queries are stored encrypted and decrypted inside selectQuery.
            cursor = this.selectQuery(null, data, true);
            Log.d(tag, " : Script successfully executed");
        } catch (Resources.NotFoundException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return cursor;
    }

    /**
     * Salva un contatto su disco, modifica il database
     * @param id {@value id} - Id del contatto
     * @param status {@value status} - Stato
     * @param name {@value name} - Nome
     * @param category {@value category} - Categoria
     * @param type {@value type} - Tipo attività
     * @param address {@value address} - Indirizzo
     * @param cap {@value cap} - CAP
     * @param city {@value city} - Città
     * @param province {@value province} - Provincia
     * @param mail {@value mail} - Posta elettronica
     * @param web {@value web} - Sito web
     * @param phone {@value phone} - Recapito fisso
     * @param mobile {@value mobile} - Recapito mobile
     * @param outcome {@value outcome} - Esito
     * @param note {@value note} - Informazioni sull'esito
     * @param presentedBy {@value presentedBy} - Presentato da
     * @param presentedByInfos {@value presentedByInfos} - Note su chi ha presentato
     * @param noteAgent {@value noteAgent} - Note agente
     * @param lat {@value lat} - Latitudine
     * @param lon {@value lon} - Longitudine
     * @param saveHistoric {@value saveHistoric} - Indicatore per salvare un aggiornamento storico
     * @return true | false
     * @throws SQLException
     */
    public final boolean saveContact(String id, String status, String name, String category, String type, String address,
                                     String cap, String city, String province, String mail, String web, String phone, String mobile,
                                     String outcome, String note, String presentedBy, String presentedByInfos, String noteAgent, String lat, String lon,
                                     String saveHistoric) throws SQLException
    {
        // Every argument must be non-null. A null throws on its replace call below and the method
        // returns false with nothing written.
        Log.d(tag, " : saveContact() method");
        String data = null;
        try {
            data = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.contact_save));
            data = SqlScriptParser.parseScript(data);
            // Splitting happens before substitution, so a ';' inside a value does not break a
            // statement. A ';' inside a literal of the script itself would split that statement.
            String[] queries = data.split(";");
            this.close();
            this.getWritableDatabase();
            this.database.beginTransaction();
            Log.d(tag, " : Esecuzione istruzioni script SQL");
            // Single quotes are doubled so that values can sit inside SQL string literals. For
            // example, l'ora becomes l''ora.
            id = id.replace("'", "''");
            status = status.replace("'", "''");
            name = name.replace("'", "''");
            category = category.replace("'", "''");
            type = type.replace("'", "''");
            address = address.replace("'", "''");
            cap = cap.replace("'", "''");
            city = city.replace("'", "''");
            province = province.replace("'", "''");
            mail = mail.replace("'", "''");
            web = web.replace("'", "''");
            phone = phone.replace("'", "''");
            mobile = mobile.replace("'", "''");
            outcome = outcome.replace("'", "''");
            note = note.replace("'", "''");
            presentedBy = presentedBy.replace("'", "''");
            presentedByInfos = presentedByInfos.replace("'", "''");
            noteAgent = noteAgent.replace("'", "''");
            lat = lat.replace("'", "''");
            lon = lon.replace("'", "''");
            saveHistoric = saveHistoric.replace("'", "''");
            for (int i = 0; i < queries.length; i++) {
                // The replacements are chained in order, so placeholder text contained in an
                // earlier value is substituted by a later replace.
                data = queries[i].replace("{id}", id).replace("{stato}", status).replace("{nome}", name)
                        .replace("{categoria}", category).replace("{tipo}", type).replace("{indirizzo}", address)
                        .replace("{cap}", cap).replace("{citta}", city).replace("{prov}", province)
                        .replace("{email}", mail).replace("{web}", web).replace("{telefono}", phone)
                        .replace("{cellulare}", mobile).replace("{esito}", outcome).replace("{esitoinfo}", note)
                        .replace("{appresoda}", presentedBy).replace("{appresodanote}", presentedByInfos).replace("{noteagente}", noteAgent)
                        .replace("{lat}", lat).replace("{lon}", lon).replace("{savehistory}", saveHistoric);
                Log.d(tag, " : Query SQLite = " + data);
                // The ';' removed by split is appended again, and each piece is run on its own.
                this.database.execSQL(data + ";");
            }
            // Reached only if every statement succeeded. Otherwise endTransaction in finally rolls
            // all of them back.
            this.database.setTransactionSuccessful();
            Log.d(tag, " : Script successfully executed");
            return true;
        } catch (Resources.NotFoundException e) {
            Log.getStackTraceString(e);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        } finally {
            // The database is always closed on exit, whether the save succeeded or failed.
            endOpenTransaction();
            this.close();
            Log.d(tag, " : Database closed");
        }
        return false;
    }

    /**
     * Esegue la query di pulizia del nuovo contatto
     * @param query Query SQL da eseguire
     */
    public final void clearNewContactQuery(String query)
    {
        // There is no transaction. The handle stays open read-write after the call.
        Log.d(tag, " : clearNewContactQuery() method");
        try {
            this.close();
            // The query is executed as given, not decrypted.
            this.insertQuery(null, query, false);
        } catch (SQLException e) {
            Log.d(tag, " : SQLException");
            Log.getStackTraceString(e);
        }
    }

    /**
     * Ottiene il documento privacy in HTML di un cliente
     * @param cust ID cliente
     * @param dest ID destinazione
     * @return cursor
     * @throws SQLException
     */
    public final Cursor getPrivacyHtml(String cust, String dest) throws SQLException
    {
        Log.d(tag, " : getPrivacyHtml() method");
        Cursor cursor = null;
        try {
            Log.d(tag, " : Esecuzione script SQL");
            // Returns null if the script cannot be read or the query fails.
            cursor = this.selectQuery(null, SqlScriptParser.parseScript(Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_privacy_doc))).replace("{cliente_id}", escapeLiteral(cust)).replace("{destinazione_id}", escapeLiteral(dest)), false);
            Log.d(tag, " : Script successfully executed");
        } catch (Resources.NotFoundException e) {
            Log.getStackTraceString(e);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return cursor;
    }

    /**
     * Salva la firma di un contatto
     * @param prefsName Preferenze cifrate da cui leggere la posizione GPS salvata
     * @param cust ID contatto
     * @param dest ID destinazione
     * @param content Contenuto dell'informativa privacy
     * @param sign Firma del contatto
     * @return true | false
     * @throws SQLException
     */
    public final boolean setPrivacyHtml(String prefsName, String cust, String dest, String content, String sign) throws SQLException
    {
        // cust, dest, content and sign must be non-null. A null makes the method return false.
        Log.d(tag, " : setPrivacyHtml() method");
        String data = null;
        try {
            data = Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.save_privacy_doc));
            data = SqlScriptParser.parseScript(data);
            String[] queries = data.split(";");
            this.close();
            this.getWritableDatabase();
            this.database.beginTransaction();
            Log.d(tag, " : Esecuzione script SQL");
            cust = cust.replace("'", "''");
            dest = dest.replace("'", "''");
            content = content.replace("'", "''");
            for (int i = 0; i < queries.length; i++) {
                // The GPS coordinates are read from the encrypted preferences prefsName once for
                // each statement. A missing value ends the save with false.
                data = queries[i].replace("{cliente_id}", cust).replace("{destinazione_id}", dest)
                        .replace("{content}", content).replace("{sign}", escapeLiteral(sign))
                        .replace("{lat}", escapeLiteral(EncryptedPrefs.readEncrypted(prefsName, this.context, "customer_gps_latitude")))
                        .replace("{lon}", escapeLiteral(EncryptedPrefs.readEncrypted(prefsName, this.context, "customer_gps_longitude")));
                Log.d(tag, " : Query SQLite = " + data);
                this.database.execSQL(data + ";");
            }
            this.database.setTransactionSuccessful();
            Log.d(tag, " : Script successfully executed");
            return true;
        } catch (Resources.NotFoundException e) {
            Log.getStackTraceString(e);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        } finally {
            endOpenTransaction();
            this.close();
            Log.d(tag, " : Database closed");
        }
        return false;
    }

    /**
     * Ottiene l'elenco dei documenti per lo stampato della Scadenziale
     * @param cust ID contatto
     * @param dest ID destinazione
     * @return cursor
     * @throws SQLException
     */
    public final Cursor printSchedule(String cust, String dest) throws SQLException
    {
        Log.d(tag, " : printSchedule() method");
        Cursor cursor = null;
        try {
            Log.d(tag, " : Esecuzione script SQL");
            // Returns null on any error, or a cursor on its first row.
            cursor = this.selectQuery(null, SqlScriptParser.parseScript(Decryptor.decryptStream(this.context, this.context.getResources().openRawResource(Resources2.Raw.create_scadprint_json))).replace("{cliente_id}", escapeLiteral(cust))
                    .replace("{destinazione_id}", escapeLiteral(dest)), false);
            Log.d(tag, " : Script successfully executed");
        } catch (Resources.NotFoundException e) {
            Log.getStackTraceString(e);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return cursor;
    }

    /**
     * Ottiene un riferimento scrivibile al database. Se il database è attualmente aperto in modalità di sola lettura, il database
     * verrà riaperto con accesso in lettura/scrittura
     *
     * @return lettura/scrittura database oggetto
     * @throws android.database.SQLException se il database non può essere aperto in lettura/scrittura
     */
    @Override
    synchronized public SQLiteDatabase getWritableDatabase()
    {
        // An open read-write handle is reused. A read-only or closed one is replaced, and the file
        // is opened directly without the create or upgrade handling of SQLiteOpenHelper.
        if (this.database != null && this.database.isOpen() && !this.database.isReadOnly()) {
            return this.database;
        } else {
            this.database = SQLiteDatabase.openDatabase(databaseDirectory + databaseFileName, null, SQLiteDatabase.OPEN_READWRITE);
            return this.database;
        }
    }

    /**
     * Ottiene un riferimento leggibile al database. Il database sarà aperto in modalità di sola lettura
     *
     * @return read-only database object
     * @throws android.database.SQLException if the database cannot be opened
     */
    @Override
    synchronized public SQLiteDatabase getReadableDatabase()
    {
        // Any open handle is reused, as a read-write one reads too, so none is left open behind.
        if (this.database != null && this.database.isOpen()) {
            return this.database;
        } else {
            this.database = SQLiteDatabase.openDatabase(databaseDirectory + databaseFileName, null, SQLiteDatabase.OPEN_READONLY);
            return this.database;
        }
    }

    /**
     * Chiude il database aperto
     */
    @Override
    synchronized public void close() {
        // This closes the handle kept in the field, then lets the superclass close any handle it
        // opened itself.
        if (this.database != null) {
            if (this.database.isOpen()) {
                this.database.close();
            }
        }
        super.close();
        Log.d(tag, " : Database Closed");
    }

    /**
     * Cancella il database
     * @return true, se il database è stato cancellato correttamente; false altrimenti
     */
    public static boolean deleteDatabase()
    {
        // Returns false both when there is no database and when the file could not be deleted.
        Log.d(tag, " : deleteDatabase() method");
        boolean deleted = false;
        if (checkDatabase()) {
            Log.d(tag, " : Cancellazione del DB");
            File file = new File(databaseDirectory + databaseFileName);
            deleted = file.delete();
        } else {
            Log.d(tag, " : Non c'è nessun Database da cancellare");
        }
        return deleted;
    }

    /**
     * Runs the numbered query with its bound arguments. A select returns its cursor on the first
     * row; a write returns null, and so does any error.
     */
    public Cursor runQuery(int id, String[] args)
    {
        Log.d(tag, " : runQuery() " + id);
        try {
            switch (id) {
            // app options (OptionsManager.loadOptions)
            case 2:
                return this.selectQuery(args, "SELECT code, value FROM options", false);
            // synced agent: no row means the login form is needed
            case 3:
                return this.selectQuery(args, "SELECT userid FROM useraccount", false);
            // vehicles with their last km, "nd" (000000) first (StartCardDialogFragment's spinner)
            case 6:
                return this.selectQuery(args, "SELECT a.rowid AS _id, a.id, a.descr, MAX(IFNULL(a.distanza, 0), IFNULL((SELECT MAX(s.distanza) FROM schedacarburante s WHERE s.automezzo_id = a.id), 0)) AS distanza FROM automezzo a ORDER BY a.id", false);
            // zones and customers' destinations counted for the header (GeographicActivity)
            case 8:
                return this.selectQuery(args, "SELECT (SELECT count(*) FROM zonageo) AS totzone, (SELECT count(*) FROM destinazione) AS totdestinazioni", false);
            // customer's destinations of a group, one tab each (CustomerMainActivity)
            case 10:
                return this.selectQuery(args, "SELECT cliente_id, destinazione_id, descr AS descrid, subdescr FROM destinazione WHERE groupflag = ? ORDER BY cliente_id, destinazione_id", false);
            // fuel row {km, litres, amount} on the vehicle of the last start (FuelListActivity.NewFuelCardDialogFragment)
            case 7:
                this.insertQuery(args, "INSERT INTO schedacarburante (agente_id, automezzo_id, data, tipo, descr, distanza, qntcarburante, importo, lat, lon)"
                        + " SELECT (SELECT userid FROM useraccount LIMIT 1), v.automezzo_id, datetime('now', 'localtime'), 'carburante',"
                        + " IFNULL((SELECT descr FROM cartacarburante WHERE automezzo_id = v.automezzo_id LIMIT 1), 'nd'), ?, ?, ?, 'nd', 'nd'"
                        + " FROM (SELECT IFNULL((SELECT automezzo_id FROM schedacarburante WHERE tipo = 'start' ORDER BY id DESC LIMIT 1), 'nd') AS automezzo_id) v", false);
                return null;
            // order totals of a destination and of its customer, with their VAT detail (OrderTabsFragment)
            case 13:
                return this.selectQuery(new String[] {args[0], args[1], args[0], args[1], args[0], args[0]},
                        "SELECT printf('%.2f', COALESCE((SELECT SUM(tot) FROM docriga WHERE cliente_id = ? AND destinazione_id = ? AND syncstate IS NULL AND movtipo = '-'), 0)) AS tot,"
                        + " (SELECT group_concat(printf('%.2f', imp) || 's' || iva, 'r') FROM (SELECT iva, SUM(tot) AS imp FROM docriga WHERE cliente_id = ? AND destinazione_id = ? AND syncstate IS NULL AND movtipo = '-' GROUP BY iva)) AS detiva_tot,"
                        + " printf('%.2f', COALESCE((SELECT SUM(tot) FROM docriga WHERE cliente_id = ? AND syncstate IS NULL AND movtipo = '-'), 0)) AS totmaster,"
                        + " (SELECT group_concat(printf('%.2f', imp) || 's' || iva, 'r') FROM (SELECT iva, SUM(tot) AS imp FROM docriga WHERE cliente_id = ? AND syncstate IS NULL AND movtipo = '-' GROUP BY iva)) AS detiva_totmaster", false);
            // item header and sales history, one row per past sale (ItemOrderActivity.updateUi)
            case 14:
                return this.selectQuery(args, "SELECT a.descr AS articolodescr, a.subdescr AS articolosubdescr, di.caption AS captionin, a.guilayout,"
                        + " IFNULL(s.datadoc, 'nd') AS s0, s.qnt AS s1, s.omaggio AS s2, s.prezzo AS s3, s.sconto AS s4"
                        + " FROM destinazione d JOIN articolo a ON a.articolo_id = ?3 LEFT JOIN doctipo di ON di.doctipo = d.doctipoin"
                        + " LEFT JOIN storico s ON s.cliente_id = d.cliente_id AND s.destinazione_id = d.destinazione_id AND s.articolo_id = a.articolo_id"
                        + " WHERE d.cliente_id = ?1 AND d.destinazione_id = ?2 ORDER BY s.datadoc DESC", false);
            // item, its open document line and one row per promotion of the item, the line's promotion first (ItemOrderActivity.updateUi)
            case 15:
                return this.selectQuery(args, "SELECT 0 AS isupdatable, a.fornitore_id, p.promo_id, CASE WHEN pc.promocont_id IS NULL THEN '0' ELSE '1' END AS contrattuale,"
                        + " IFNULL(r.qnt, 0) AS qnt, l.prezzo AS prz, IFNULL(rr.reso, 0) AS reso, IFNULL(r.oma1 + r.oma2 + r.oma3, 0) AS omaggio,"
                        + " IFNULL(r.tot, 0) AS tot, IFNULL(r.totic, 0) AS totic, IFNULL(r.dataconsegna, '') AS dataconsegna,"
                        + " a.umisu, a.umisu2, i.aliquota AS iva, a.colli, IFNULL(m.giac, 0) AS giac, a.pzxct, a.pesou, a.umxpz, a.formula, a.multipli,"
                        + " pc.promocont_id, pc.tipo AS promocont_tipo, IFNULL(pc.sconto, 0) AS promocont_sconto, IFNULL(pc.sconto2, 0) AS promocont_sconto2,"
                        + " IFNULL(pc.sconto3, 0) AS promocont_sconto3, IFNULL(pc.sconto4, 0) AS promocont_sconto4, pc.soglie AS promocont_soglie,"
                        + " IFNULL(r.oma1, 0) AS oma1, IFNULL(r.oma2, 0) AS oma2, IFNULL(r.oma3, 0) AS oma3, IFNULL(r.oma4, 0) AS oma4,"
                        + " IFNULL((SELECT g.promo_id FROM promoarticolo g WHERE g.articolo_id = a.articolo_id AND g.omaggi > 0), '0') AS oma1info,"
                        + " '0' AS oma2info, '0' AS oma3info, '0' AS oma4info, 1 AS oma1enabled, 1 AS oma2enabled, 1 AS oma3enabled,"
                        + " dout.gconsegna, IFNULL(din.glotto, 'D') AS glottoin, a.glotto AS glottoout, '1' AS docvalorizzato, dout.viewprezzi, d.vincolo_id, d.vincolo_descr,"
                        + " d.doctipoin, din.sezionale AS sezionalein, din.causale AS causalein, din.movtipo AS movtipoin, din.movcassa AS movcassain, din.movmaga AS movmagain,"
                        + " d.doctipoout, dout.sezionale AS sezionaleout, dout.causale AS causaleout, dout.movtipo AS movtipoout, dout.movcassa AS movcassaout, dout.movmaga AS movmagaout,"
                        + " IFNULL(t.lotti, 'nd') AS lottotransit, IFNULL(t.dasca, 'nd') AS lottotransit_dasca, IFNULL(t.descr, 'nd') AS lottotransit_descr,"
                        + " IFNULL(m.lottodescr, 'nd') AS lottodescr, IFNULL(m.lottodasca, 'nd') AS lottodasca, IFNULL(m.lotti, 0) AS lottocount, IFNULL(m.lotto, 'nd') AS lotto,"
                        + " c.modpagam_id, mp.infopagam, a.padre_id, a.padre_formula, r.note1, r.note2,"
                        + " p.star AS promo_star, p.summary AS promo_summary, p.tab AS promo_tab, p.sconto, p.sconto2, p.sconto3, p.sconto4, p.descr AS promo_descr,"
                        + " p.tipo AS promo_tipo, p.modop AS promo_modop, p.prezzo AS promo_prezzo, p.soglie AS promo_soglie, p.qntn AS promo_qntn, p.qntm AS promo_qntm,"
                        + " p.rifatturaz, IFNULL(NULLIF(p.intercode, ''), a.intercode) AS intercode, p.rifatturazdescr, p.fulldescr, p.tiporel"
                        + " FROM destinazione d JOIN cliente c ON c.cliente_id = d.cliente_id JOIN articolo a ON a.articolo_id = ?3"
                        + " JOIN promoarticolo pa ON pa.articolo_id = a.articolo_id JOIN promo p ON p.promo_id = pa.promo_id"
                        + " LEFT JOIN iva i ON i.iva_id = a.iva_id LEFT JOIN listino l ON l.listino_id = c.listino_id AND l.articolo_id = a.articolo_id"
                        + " LEFT JOIN modpagam mp ON mp.modpagam_id = c.modpagam_id LEFT JOIN doctipo dout ON dout.doctipo = d.doctipoout LEFT JOIN doctipo din ON din.doctipo = d.doctipoin"
                        + " LEFT JOIN promocont pc ON pc.cliente_id = d.cliente_id AND pc.articolo_id = a.articolo_id"
                        + " LEFT JOIN (SELECT articolo_id, SUM(giac) AS giac, COUNT(*) AS lotti, MIN(lotto) AS lotto, MIN(lottodescr) AS lottodescr, MIN(lottodasca) AS lottodasca"
                        + " FROM magazzino WHERE agente_id = (SELECT userid FROM useraccount LIMIT 1) GROUP BY articolo_id) m ON m.articolo_id = a.articolo_id"
                        + " LEFT JOIN (SELECT articolo_id, group_concat(lotto) AS lotti, group_concat(lottodasca) AS dasca, group_concat(lottodescr) AS descr"
                        + " FROM (SELECT * FROM lotto ORDER BY lotto) GROUP BY articolo_id) t ON t.articolo_id = a.articolo_id"
                        + " LEFT JOIN (SELECT promo_id, SUM(qnt) AS qnt, SUM(oma1) AS oma1, SUM(oma2) AS oma2, SUM(oma3) AS oma3, SUM(oma4) AS oma4, SUM(tot) AS tot, SUM(totic) AS totic,"
                        + " MAX(dataconsegna) AS dataconsegna, MAX(note1) AS note1, MAX(note2) AS note2 FROM docriga"
                        + " WHERE cliente_id = ?1 AND destinazione_id = ?2 AND articolo_id = ?3 AND stato = 'open'"
                        + " AND doctipo = (SELECT doctipoout FROM destinazione WHERE cliente_id = ?1 AND destinazione_id = ?2) GROUP BY promo_id) r ON 1 = 1"
                        + " LEFT JOIN (SELECT SUM(qnt) AS reso FROM docriga WHERE cliente_id = ?1 AND destinazione_id = ?2 AND articolo_id = ?3 AND stato = 'open'"
                        + " AND doctipo = (SELECT doctipoin FROM destinazione WHERE cliente_id = ?1 AND destinazione_id = ?2)) rr ON 1 = 1"
                        + " WHERE d.cliente_id = ?1 AND d.destinazione_id = ?2 ORDER BY p.promo_id = r.promo_id DESC, p.promo_id", false);
            // overstock log, 12 values: lot, lot descr, expiry, excess, lat, lon, excess again, parent, parent qty, customer, destination, item (ItemOrderActivity.setOverstock)
            case 16:
                this.insertQuery(args, "INSERT INTO sovrascorta (lotto, lottodescr, lottodasca, qnt, lat, lon, padre_id, padreqnt, cliente_id, destinazione_id, articolo_id, agente_id, data)"
                        + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?8, ?9, ?10, ?11, ?12, (SELECT userid FROM useraccount LIMIT 1), strftime('%Y%m%d%H%M%S', 'now'))", false);
                return null;
            // one document line, 57 values in docriga's column order (ItemOrderActivity.insertSale, insertReturns)
            case 17:
                this.insertQuery(args, "INSERT INTO docriga (articolo_id, lotto, lottodescr, lottodasca, doctipo, sezionale, causale, movtipo, movcassa, movmaga, cliente_id, destinazione_id,"
                        + " dataconsegna, qnt, prezzo, tot, totic, promo_id, sconto, sconto2, sconto3, sconto4, oma1, giac, umisu, iva, agente_id, modpagam_id, infopagam, promocont_id,"
                        + " promocont_sconto, promocont_sconto2, promocont_sconto3, promocont_sconto4, oma2, oma3, oma4, oma1info, oma2info, oma3info, oma4info, rivalsa, oma1rivalsa,"
                        + " oma2rivalsa, oma3rivalsa, rivalsaimporto, lat, lon, intercode, fornitore_id, vincolo_id, vincolo_descr, articoloqnt, padre_id, padreqnt, note1, note2)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", false);
                return null;
            // open return lines of the item for a promotion and the return document type (ItemOrderActivity.initReturnList)
            case 18:
                return this.selectQuery(args, "SELECT r.qnt AS resoQnt, r.lotto AS resoLotto, r.lottodasca AS resoLottoDasca, r.lottodescr AS resoLottoDescr, r.causale AS resoCausale,"
                        + " c.causaledescr AS resoCausaleDescr, r.movcassa, r.movmaga FROM docriga r LEFT JOIN causale c ON c.doctipo = r.doctipo AND c.causale = r.causale"
                        + " WHERE r.cliente_id = ? AND r.destinazione_id = ? AND r.articolo_id = ? AND r.promo_id = ? AND r.doctipo = ? AND r.stato = 'open' ORDER BY r.id", false);
            // return reasons of the return document type for the promotion's relation type, the document's default reason first (ReturnDialogFragment)
            case 19:
                return this.selectQuery(args, "SELECT rowid AS _id, causale, causaledescr, movcassa, movmaga FROM causale WHERE doctipo = ?1 AND tiporel LIKE ?3"
                        + " ORDER BY causale = ?2 DESC, causale", false);
            // removes the open lines of the item for one document type, promotion and movement sign before they are written again (ItemOrderActivity.insertSale, insertReturns)
            case 20:
                this.insertQuery(args, "DELETE FROM docriga WHERE cliente_id = ? AND destinazione_id = ? AND articolo_id = ? AND doctipo = ? AND promo_id = ?"
                        + " AND movtipo IN (?, ?) AND stato = 'open'", false);
                return null;
            // after a save: drops the open lines left with no quantity and no gifts (ItemOrderActivity.saveOrder)
            case 21:
                this.insertQuery(args, "DELETE FROM docriga WHERE stato = 'open' AND IFNULL(qnt, 0) = 0"
                        + " AND IFNULL(oma1, 0) + IFNULL(oma2, 0) + IFNULL(oma3, 0) + IFNULL(oma4, 0) = 0", false);
                return null;
            // VAT detail of the cart's sales, surcharges and returns, collections not yet sent, price flag and captions (SummaryFragment totals)
            case 22:
                return this.selectQuery(args, "SELECT (SELECT group_concat(printf('%.2f', imp) || 's' || iva, 'r') FROM (SELECT IFNULL(iva, 0) AS iva, SUM(tot) AS imp FROM docriga"
                        + " WHERE cliente_id = ?1 AND destinazione_id = ?2 AND syncstate IS NULL AND movtipo = '-' GROUP BY 1)) AS detiva_vendite,"
                        + " (SELECT group_concat(printf('%.2f', imp) || 's' || rivalsa, 'r') FROM (SELECT rivalsa, SUM(tot) AS imp FROM docriga"
                        + " WHERE cliente_id = ?3 AND destinazione_id = ?4 AND syncstate IS NULL AND movtipo = '-' AND rivalsa > 0 GROUP BY 1)) AS detiva_rivalsa,"
                        + " (SELECT group_concat(printf('%.2f', imp) || 's' || iva, 'r') FROM (SELECT IFNULL(iva, 0) AS iva, SUM(tot) AS imp FROM docriga"
                        + " WHERE cliente_id = ?5 AND destinazione_id = ?6 AND syncstate IS NULL AND movtipo = '+' GROUP BY 1)) AS detiva_resi,"
                        + " printf('%.2f', COALESCE((SELECT SUM(contabile) FROM incasso WHERE cliente_id = ?7 AND destinazione_id = ?8 AND syncstate = 0 AND infopagam <> 'no'), 0)) AS totincassi,"
                        + " COALESCE(o.viewprezzi, 1) AS viewprezzi, o.caption AS captionout, i.caption AS captionin"
                        + " FROM (SELECT 1) LEFT JOIN destinazione d ON d.cliente_id = ?7 AND d.destinazione_id = ?8"
                        + " LEFT JOIN doctipo o ON o.doctipo = d.doctipoout LEFT JOIN doctipo i ON i.doctipo = d.doctipoin", false);
            // lines of one cart document (DocumentSummaryAdapter)
            case 23:
                return this.selectQuery(args, "SELECT r.id AS _id, COALESCE(a.descr, r.articolo_id) AS print_artdescr,"
                        + " CASE WHEN r.lotto IS NULL OR r.lotto IN ('', 'nd') THEN '' ELSE r.lotto END AS print_subdescr,"
                        + " printf('%g', r.qnt) AS print_qnt, r.umisu AS print_umisu, printf('%.2f', r.tot) AS print_prezzotot, r.iva || '%' AS print_iva,"
                        + " CASE WHEN COALESCE(r.sconto, 0) = 0 THEN '' ELSE printf('%g', r.sconto) || '%' END AS print_sconto,"
                        + " printf('%g', COALESCE(r.oma1, 0) + COALESCE(r.oma2, 0) + COALESCE(r.oma3, 0) + COALESCE(r.oma4, 0)) AS print_omaggio"
                        + " FROM docriga r LEFT JOIN articolo a ON a.articolo_id = r.articolo_id WHERE r.cliente_id = ? AND r.destinazione_id = ? AND r.doctipo = ?"
                        + " AND r.causale = ? AND r.modpagam_id = ? AND r.intercode = ? AND r.movtipo = ? AND r.vincolo_id = ? AND r.syncstate IS NULL ORDER BY r.id", false);
            // payment checks of the cart on save and close, no row when the cart is empty (SummaryFragment)
            case 24: {
                Cursor cursor = this.selectQuery(args, "SELECT MAX(CASE WHEN IFNULL(r.modpagam_id, '') = '' THEN 1 ELSE 0 END) AS paycheckError,"
                        + " CASE WHEN SUM(CASE WHEN r.movcassa = '1' AND IFNULL(r.infopagam, 'no') <> 'no' THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS paycheckNext,"
                        + " MAX(CASE WHEN r.movcassa = '1' AND r.infopagam = 'C' THEN 1 ELSE 0 END) AS paycheckDialog,"
                        + " CASE WHEN c.fido > 0 AND COALESCE(c.credito, 0) + SUM(CASE r.movtipo WHEN '+' THEN -r.tot ELSE r.tot END) > c.fido THEN 1 ELSE 0 END AS paycheckMustPay"
                        + " FROM docriga r JOIN destinazione d ON d.cliente_id = ?3 AND d.destinazione_id = ?4 LEFT JOIN cliente c ON c.cliente_id = d.cliente_id"
                        + " WHERE r.cliente_id = ?1 AND r.destinazione_id = ?2 AND r.syncstate IS NULL HAVING COUNT(*) > 0", false);
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                }
                return cursor;
            }
            // VAT rows of document headers not yet saved, rebuilt on save and close (SummaryFragment)
            case 25:
                this.insertQuery(null, "DELETE FROM documentoiva WHERE syncstate IS NULL", false);
                return null;
            // document headers not yet saved, rebuilt on save and close (SummaryFragment)
            case 26:
                this.insertQuery(null, "DELETE FROM documento WHERE syncstate IS NULL", false);
                return null;
            // cart documents (lines grouped as DocumentSummaryAdapter shows them) with their VAT and surcharge detail (SummaryFragment)
            case 27:
                return this.selectQuery(args, "SELECT ?1 || '/' || ?2 || '/' || MIN(g.first) AS id, MIN(g.first) AS progressivo, g.doctipo, g.sezionale, g.causale, g.movtipo, g.movcassa, g.movmaga,"
                        + " printf('%.2f', SUM(g.imp)) AS tot, group_concat(printf('%.2f', g.imp) || 's' || g.iva, 'r') AS detiva,"
                        + " COALESCE((SELECT group_concat(printf('%.2f', imp) || 's' || rivalsa, 'r') FROM (SELECT rivalsa, SUM(tot) AS imp FROM docriga x"
                        + " WHERE x.cliente_id = ?1 AND x.destinazione_id = ?2 AND x.syncstate IS NULL AND x.doctipo IS g.doctipo AND x.causale IS g.causale AND x.modpagam_id IS g.modpagam_id"
                        + " AND x.intercode IS g.intercode AND x.movtipo IS g.movtipo AND x.vincolo_id IS g.vincolo_id AND x.rivalsa > 0 GROUP BY x.rivalsa)), '0s0') AS detivarivalsa,"
                        + " g.modpagam_id, g.intercode, g.vincolo_id, g.vincolo_descr, SUM(g.colli) AS colli, SUM(g.pezzi) AS pezzi"
                        + " FROM (SELECT doctipo, sezionale, causale, movtipo, movcassa, movmaga, modpagam_id, intercode, vincolo_id, vincolo_descr, IFNULL(iva, 0) AS iva,"
                        + " SUM(tot) AS imp, MIN(id) AS first, SUM(qnt) AS colli, SUM(articoloqnt) AS pezzi FROM docriga WHERE cliente_id = ?1 AND destinazione_id = ?2 AND syncstate IS NULL"
                        + " GROUP BY doctipo, causale, modpagam_id, intercode, movtipo, vincolo_id, IFNULL(iva, 0)) g"
                        + " GROUP BY g.doctipo, g.causale, g.modpagam_id, g.intercode, g.movtipo, g.vincolo_id ORDER BY MIN(g.first)", false);
            // a document header to save, with its cash totals and payment split (SummaryFragment)
            case 28:
                this.insertQuery(args, "INSERT INTO documento (agente_id, id, progressivo, cliente_id, destinazione_id, doctipo, sezionale, causale, movtipo, movcassa, movmaga,"
                        + " tot, totcassa, totcassapos, modpagam_id, intercode, infopagam, vincolo_id, vincolo_descr, colli, pezzi, stato)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", false);
                return null;
            // a VAT (tipo 0) or surcharge (tipo 1) row of a document header (SummaryFragment)
            case 29:
                this.insertQuery(args, "INSERT INTO documentoiva (agente_id, documento_id, progressivo, cliente_id, destinazione_id, imponibile, aliquota, imposta, stato, doctipo, sezionale, tipo)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", false);
                return null;
            // cart lines left without quantity or gifts are not written as documents (SummaryFragment)
            case 30:
                this.insertQuery(null, "DELETE FROM docriga WHERE syncstate IS NULL AND COALESCE(qnt, 0) = 0"
                        + " AND COALESCE(oma1, 0) + COALESCE(oma2, 0) + COALESCE(oma3, 0) + COALESCE(oma4, 0) = 0", false);
                return null;
            // the date of the document headers just written (SummaryFragment)
            case 31:
                this.insertQuery(null, "UPDATE documento SET datadoc = strftime('%Y%m%d', 'now', 'localtime') WHERE syncstate IS NULL AND datadoc IS NULL", false);
                return null;
            // payment rows of the documents being written, returns counted against the sales, C first, then A1, A2, A3 (PaymentActivity)
            case 32:
                return this.selectQuery(args, "SELECT t.infopagam, printf('%.2f', IFNULL(SUM(CASE d.movtipo WHEN '+' THEN -d.totcassapos ELSE d.totcassapos END), 0)) AS contabile, MAX(d.assnum) AS assnum,"
                        + " MAX(d.assbanca) AS assbanca, MAX(d.assdata) AS assdata FROM (SELECT 'C' AS infopagam, 0 AS ord UNION ALL SELECT 'A1', 1"
                        + " UNION ALL SELECT 'A2', 2 UNION ALL SELECT 'A3', 3) t LEFT JOIN documento d ON d.infopagam = t.infopagam"
                        + " AND d.cliente_id = ? AND d.destinazione_id = ? AND d.stato = 'open' GROUP BY t.infopagam, t.ord ORDER BY t.ord", false);
            // cheque number, bank and date of one payment type (PaymentActivity)
            case 33:
                this.insertQuery(args, "UPDATE documento SET assnum = ?, assbanca = ?, assdata = ? WHERE cliente_id = ? AND destinazione_id = ?"
                        + " AND infopagam = ? AND stato = 'open'", false);
                return null;
            // companies (intercode) of the cart, one printed document each (CreateDocumentActivity)
            case 34:
                return this.selectQuery(args, "SELECT DISTINCT intercode FROM docriga WHERE cliente_id = ? AND destinazione_id = ? AND syncstate IS NULL ORDER BY intercode", false);
            // the document saved with a movement, to show again (DocumentListFragment, CustomerMovementsFragment)
            case 35:
                return this.selectQuery(args, "SELECT content, sign, cliente_id, destinazione_id FROM movimento WHERE transactionid = ? AND content IS NOT NULL", false);
            // the saved document's agent, JSON, signature and position on its movement (DatabaseHelper.createDocument)
            case 36:
                this.insertQuery(args, "UPDATE movimento SET agente_id = ?, content = ?, sign = ?, lat = ?, lon = ? WHERE content IS NULL", false);
                return null;
            // lines of a document still open in the customer's cart (CustomerMainActivity.onBackPressed)
            case 37:
                return this.selectQuery(args, "SELECT id FROM docriga WHERE stato = 'open' AND syncstate IS NULL", false);
            // documents of a movement, or the movement itself when it has none (MovementDateAdapter, MovementDetailAdapter)
            case 38:
                return this.selectQuery(args, "SELECT COALESCE(progressivo, id) AS mov_id, doctipo AS mov_doctp, causale AS mov_causale, printf('%.2f', tot) AS mov_tot, stato AS mov_stat"
                        + " FROM documento WHERE transactionid = ?"
                        + " UNION ALL SELECT '' AS mov_id, descr AS mov_doctp, '' AS mov_causale, printf('%.2f', tot) AS mov_tot, '' AS mov_stat FROM movimento m"
                        + " WHERE m.transactionid = ? AND NOT EXISTS (SELECT 1 FROM documento d WHERE d.transactionid = m.transactionid)", false);
            // lots of the item in the agent's stock with what the open sale line already holds on each, by expiry (LIFO items latest first) (ItemOrderActivity.initLottoList)
            case 39:
                return this.selectQuery(args, "SELECT m.lotto, m.lottodasca, m.lottodescr, m.lottodescr || ' <small>' || m.lottodasca || '</small>' AS lottoDescrHtml,"
                        + " IFNULL(SUM(r.qnt), 0) AS lottoQnt, m.giac AS lottoGiac, IFNULL(SUM(r.oma1), 0) AS oma1, IFNULL(SUM(r.oma2), 0) AS oma2,"
                        + " IFNULL(SUM(r.oma3), 0) AS oma3, IFNULL(SUM(r.oma4), 0) AS oma4 FROM magazzino m JOIN articolo a ON a.articolo_id = m.articolo_id"
                        + " LEFT JOIN docriga r ON r.cliente_id = ?1 AND r.destinazione_id = ?2 AND r.promo_id = ?3 AND r.doctipo = ?4 AND r.articolo_id = m.articolo_id"
                        + " AND r.lotto = m.lotto AND r.stato = 'open' WHERE m.agente_id = (SELECT userid FROM useraccount LIMIT 1) AND m.articolo_id = ?5"
                        + " GROUP BY m.lotto ORDER BY CASE WHEN a.glotto = 'L' THEN NULL ELSE m.lottodasca END, m.lottodasca DESC", false);
            // deletes the item's open sale and return lines (ItemOrderActivity delete button)
            case 40:
                this.insertQuery(args, "DELETE FROM docriga WHERE cliente_id = ? AND destinazione_id = ? AND articolo_id = ? AND doctipo IN (?, ?) AND stato = 'open'", false);
                return null;
            // items of a promotion with their gifts (PromoDialogFragment, PromoListAdapter)
            case 41:
                return this.selectQuery(args, "SELECT a.rowid AS _id, a.articolo_id, a.descr AS descrlist, pa.omaggi AS omalist FROM promoarticolo pa"
                        + " JOIN articolo a ON a.articolo_id = pa.articolo_id WHERE pa.promo_id = ?3 ORDER BY a.articolo_id", false);
            // gift promotion of the item: gifts allowed (qntm every qntn ordered over the promotion's items on the document) and gifts ordered (GiftDialogFragment)
            case 57:
                return this.selectQuery(args, "SELECT p.promo_id AS omaggi_promo_id, p.summary AS omaggi_promo_summary,"
                        + " CAST((?6 + IFNULL((SELECT SUM(r.qnt) FROM docriga r JOIN promoarticolo x ON x.promo_id = r.promo_id AND x.articolo_id = r.articolo_id"
                        + " WHERE r.destinazione_id = ?2 AND r.cliente_id = ?3 AND r.articolo_id <> ?4 AND r.promo_id = p.promo_id AND r.stato = 'open'), 0)) / p.qntn AS INTEGER) * p.qntm AS oma_dispo,"
                        + " ?1 + IFNULL((SELECT SUM(r.oma1) FROM docriga r WHERE r.destinazione_id = ?7 AND r.cliente_id = ?8 AND r.articolo_id <> ?9"
                        + " AND r.promo_id = p.promo_id AND r.stato = 'open'), 0) AS oma_ord"
                        + " FROM promo p JOIN promoarticolo pa ON pa.promo_id = p.promo_id AND pa.articolo_id = ?4 WHERE p.promo_id = ?5 AND pa.omaggi > 0 AND p.qntn > 0", false);
            // cart lines with a negative quantity or amount block the return to the orders (SummaryFragment)
            case 56:
                return this.selectQuery(args, "SELECT COUNT(*) AS _check FROM docriga WHERE syncstate IS NULL AND (qnt < 0 OR tot < 0)", false);
            // open, expired, credit limit and collected totals; no row when nothing is due (CashActivity)
            case 52:
                return this.selectQuery(args, "SELECT printf('%.2f', SUM(s.importo - IFNULL(i.contabile, 0))) AS aperte,"
                        + " printf('%.2f', SUM(CASE WHEN s.datascad < strftime('%Y%m%d', 'now', 'localtime') THEN s.importo - IFNULL(i.contabile, 0) ELSE 0 END)) AS scaduto,"
                        + " (SELECT fido FROM cliente c WHERE c.cliente_id = s.cliente_id) AS fido, printf('%.2f', SUM(IFNULL(i.contabile, 0))) AS contabile"
                        + " FROM scadenza s LEFT JOIN incasso i ON i.partita = s.partita AND i.anno = s.anno AND i.datascad = s.datascad"
                        + " WHERE s.cliente_id = ? AND s.destinazione_id = ? GROUP BY s.cliente_id, s.destinazione_id", false);
            // open items, oldest due first (PayAllDialogFragment)
            case 53:
                return this.selectQuery(args, "SELECT importo, status, partita, datascad, doctipo, sezionale, numero, anno, docdata FROM scadenza"
                        + " WHERE cliente_id = ? AND destinazione_id = ? ORDER BY datascad, partita", false);
            // the payment of one open item; coordinates "nd" when not given (CashActivity, PayAllDialogFragment)
            case 54:
                this.insertQuery(args, "INSERT OR REPLACE INTO incasso (partita, datascad, doctipo, sezionale, agente_id, cliente_id, destinazione_id,"
                        + " numero, anno, docdata, infopagam, importo, contabile, lat, lon, syncstate) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10,"
                        + " ?11, ?12, ?13, IFNULL(?14, 'nd'), IFNULL(?15, 'nd'), 0)", false);
                return null;
            // note reasons (NoteListActivity, NewNoteActivity)
            case 49:
                return this.selectQuery(args, "SELECT rowid AS _id, notecausale_value, notecausale_text FROM notecausale ORDER BY notecausale_text", false);
            // new note {agent, notedate, customer, destination, reason, title, content, lat, lon, image} (NewNoteActivity)
            case 50:
                this.insertQuery(args, "INSERT INTO nota (agente_id, notedate, cliente_id, destinazione_id, notecausale, note0, note1, lat, lon, img1)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", false);
                return null;
            // delete note {agent, notedate} (NoteListAdapter)
            case 51:
                this.insertQuery(args, "DELETE FROM nota WHERE agente_id = ? AND notedate = ?", false);
                return null;
            // stock row {agent, lot x3, expiry, quantity, agent, lot, article}, created for a new lot (ModifyWarehouseFragment)
            case 55:
                this.insertQuery(args, "INSERT OR REPLACE INTO magazzino (agente_id, lotto, lottodescr, lottomod, lottodascamod, giacmod, articolo_id, lottodasca, giacstart, giac, giacstartmod)"
                        + " SELECT ?1, ?2, ?3, ?4, ?5, ?6, ?9, IFNULL(m.lottodasca, ?5), IFNULL(m.giacstart, 0), IFNULL(m.giac, 0), IFNULL(m.giacstartmod, 0)"
                        + " FROM (SELECT 1) LEFT JOIN magazzino m ON m.agente_id = ?7 AND m.lotto = ?8 AND m.articolo_id = ?9", false);
                return null;
            // lot already stocked for agent and article: _check > 0 (ModifyWarehouseFragment)
            case 58:
                return this.selectQuery(args, "SELECT COUNT(*) AS _check FROM magazzino WHERE agente_id = ? AND articolo_id = ? AND lotto = ?", false);
            // check before the summary: 1 warns when the cart takes the customer past the credit limit (OrderTabsFragment, CashActivity)
            case 63:
                return this.selectQuery(args, "SELECT CASE WHEN c.fido > 0 AND COALESCE(c.credito, 0) + t.tot > c.fido THEN 1 ELSE 0 END AS _check,"
                        + " 'Fido superato: ' || printf('%.2f', COALESCE(c.credito, 0) + t.tot) || ' su ' || printf('%.2f', c.fido) AS _msg"
                        + " FROM (SELECT COALESCE(SUM(tot), 0) AS tot FROM docriga WHERE cliente_id = ? AND destinazione_id = ? AND syncstate IS NULL AND movtipo = '-') t,"
                        + " cliente c WHERE c.cliente_id = ? AND EXISTS (SELECT 1 FROM destinazione WHERE cliente_id = c.cliente_id AND destinazione_id = ?)", false);
            // deletes a cart document's lines (ModifyDocumentActivity)
            case 65:
                this.insertQuery(args, "DELETE FROM docriga WHERE cliente_id = ? AND destinazione_id = ? AND doctipo = ? AND causale = ? AND modpagam_id = ?"
                        + " AND intercode = ? AND movtipo = ? AND vincolo_id = ? AND syncstate IS NULL", false);
                return null;
            // moves a cart document's delivery date (ModifyDocumentActivity)
            case 66:
                this.insertQuery(args, "UPDATE docriga SET dataconsegna = ? WHERE cliente_id = ? AND destinazione_id = ? AND doctipo = ? AND causale = ?"
                        + " AND modpagam_id = ? AND intercode = ? AND movtipo = ? AND vincolo_id = ? AND syncstate IS NULL", false);
                return null;
            // print settings of a destination (CreateDocumentActivity, PrintDocumentActivity)
            case 67:
                return this.selectQuery(args, "SELECT printlayout, canprint FROM destinazione WHERE cliente_id = ? AND destinazione_id = ?", false);
            // customer and destination data of the edit form; the company and billing fields are never null (CustomerModifyFragment)
            case 75:
                return this.selectQuery(args, "SELECT privacy, COALESCE(ragso, 'nd') AS ragso, COALESCE(zonageo, 'nd') AS zonageo, COALESCE(piva, 'nd') AS piva,"
                        + " COALESCE(cf, 'nd') AS cf, COALESCE(indirizzofat, 'nd') AS indirizzofat, COALESCE(cittafat, 'nd') AS cittafat, COALESCE(capfat, 'nd') AS capfat,"
                        + " COALESCE(provinciafat, 'nd') AS provinciafat, banca, iban, indirizzo, citta, provincia, cap, tel, mail, web, tel2, fax1, fax2, cell1, cell2, mail2,"
                        + " nomecognomerefer, datanascitarefer, luogonascitarefer, indirizzoresidenzarefer, cittarefer, provinciarefer, caprefer, telrefer, emailrefer,"
                        + " faxrefer, cellrefer, note FROM destinazione WHERE cliente_id = ? AND destinazione_id = ?", false);
            // saves the edit form; syncstate 0 sends the row with the next sync (CustomerModifyFragment)
            case 76:
                this.insertQuery(args, "UPDATE destinazione SET ragso = ?, zonageo = ?, piva = ?, cf = ?, indirizzofat = ?, cittafat = ?, capfat = ?, provinciafat = ?,"
                        + " banca = ?, iban = ?, indirizzo = ?, citta = ?, provincia = ?, cap = ?, tel = ?, mail = ?, web = ?, tel2 = ?, fax1 = ?, fax2 = ?, cell1 = ?, cell2 = ?,"
                        + " mail2 = ?, nomecognomerefer = ?, datanascitarefer = ?, luogonascitarefer = ?, indirizzoresidenzarefer = ?, caprefer = ?, cittarefer = ?,"
                        + " provinciarefer = ?, telrefer = ?, faxrefer = ?, cellrefer = ?, emailrefer = ?, note = ?, syncstate = 0 WHERE cliente_id = ? AND destinazione_id = ?", false);
                return null;
            // contacts on the map and in the list (ContactsMapFragment, ContactsListFragment): state (twice), outcome, category, type, origin, user, name
            case 68:
                return this.selectQuery(args, "SELECT c.rowid AS _id, c.id, c.stato, c.nome, c.indirizzo, c.cap, c.citta, c.prov, c.telefono, c.web, c.email, c.appresodanote, IFNULL(c.htmlfull, '') AS htmlfull, c.lat, c.lon,"
                        + " IFNULL(c.nome, '') AS descr1, IFNULL(c.indirizzo, '') || ' - ' || IFNULL(c.cap, '') || ' ' || IFNULL(c.citta, '') || ' (' || IFNULL(c.prov, '') || ')' AS descr2, IFNULL(k.descr, '') AS descr3"
                        + " FROM contatto c LEFT JOIN contattolista k ON k.lista = 'contatto_categoria' AND k.value = c.categoria"
                        + " WHERE c.id <> 'new' AND (? = '%%' OR c.stato = ?) AND IFNULL(c.esito, '') LIKE ? AND IFNULL(c.categoria, '') LIKE ? AND IFNULL(c.tipo, '') LIKE ?"
                        + " AND IFNULL(c.appresoda, '') LIKE ? AND IFNULL(c.utente, '') LIKE ? AND c.nome LIKE ? ORDER BY c.nome", false);
            // one contact, by id or by the scouting id it came from (ContactFormActivity)
            case 69:
                return this.selectQuery(args, "SELECT * FROM contatto WHERE id = ? OR (scoutid <> '' AND scoutid = ?)", false);
            // the choices of one code list (ContactFormActivity, ContactResultDialog)
            case 70:
                return this.selectQuery(args, "SELECT rowid AS _id, value, descr FROM contattolista WHERE lista = ? ORDER BY ordine", false);
            // the choices of one code list after an "all" row (ContactsFilterDialogFragment, ContactsMapFragment)
            case 71:
                return this.selectQuery(args, "SELECT 0 AS _id, '%%' AS value, 'Tutti' AS descr, 0 AS ordine UNION ALL"
                        + " SELECT rowid, value, descr, ordine FROM contattolista WHERE lista = ? ORDER BY ordine", false);
            // a scouting contact's details into the new-contact template (ScoutingContactUpdater)
            case 73:
                this.insertQuery(args, "UPDATE contatto SET nome = ?, indirizzo = ?, citta = ?, prov = ?, cap = ?, telefono = ?, email = ?, web = ?, lat = ?, lon = ?,"
                        + " appresodanote = ?, htmlfull = ?, scoutid = ?, scoutsource = ? WHERE id = 'new'", false);
                return null;
            // default order tab of a destination (DocumentActivity)
            case 78:
                return this.selectQuery(args, "SELECT deftab FROM destinazione WHERE cliente_id = ? AND destinazione_id = ?", false);
            // captions and input types of the item's two notes (ItemNoteDialogFragment)
            case 79:
                return this.selectQuery(args, "SELECT note1set, note2set FROM articolo WHERE articolo_id = ?", false);
            default:
                Log.d(tag, " : runQuery() unknown id " + id);
                return null;
            }
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
            return null;
        }
    }

    // Raddoppia gli apici per l'inserimento del valore in un letterale SQL
    private static String escapeLiteral(String value)
    {
        // A null input stays null, so callers that pass the result to String.replace must not pass
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    // Ends the transaction only when one is open, so a failure before beginTransaction or before
    // the database opened does not throw again from a finally block.
    private void endOpenTransaction()
    {
        if (this.database != null && this.database.isOpen() && this.database.inTransaction()) {
            this.database.endTransaction();
        }
    }

    // Divide uno script sui ";" esterni ai letterali tra apici
    private static String[] splitStatements(String script)
    {
        java.util.List<String> statements = new java.util.ArrayList<String>();
        boolean inLiteral = false;
        int start = 0;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c == '\'') {
                inLiteral = !inLiteral;
            } else if (c == ';' && !inLiteral) {
                statements.add(script.substring(start, i));
                start = i + 1;
            }
        }
        statements.add(script.substring(start));
        return statements.toArray(new String[0]);
    }

    // Esegue una SELECT in sola lettura, decifrando prima la query se cifrata
    private Cursor selectQuery(String[] params, String query, boolean isEncrypted) throws SQLException
    {
        Log.d(tag, " : selectQuery() method");
        // Always ends with a read-only handle in the field. Write methods close and reopen before
        // writing.
        this.getReadableDatabase();
        Log.d(tag, " : Select params is null = " + (params == null));
        Log.d(tag, " : Select query = " + query);
        if (isEncrypted) {
            query = Decryptor.decryptString(this.context, query);
        }
        // A null params array is accepted when the query has no bound arguments.
        Cursor cursor = this.database.rawQuery(query, params);
        if (cursor != null) {
            // The cursor is positioned on the first row before it is returned. With an empty
            // result it is still returned, and moveToFirst reports false.
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Esegue una istruzione di scrittura, decifrando prima la query se cifrata
    private void insertQuery(String[] params, String query, boolean isEncrypted) throws SQLException
    {
        Log.d(tag, " : insertQuery() method");
        this.getWritableDatabase();
        if (isEncrypted) {
            query = Decryptor.decryptString(this.context, query);
        }
        if (params != null) {
            // Bound arguments are used only when params is given. Otherwise the query must already
            // contain its values.
            this.database.execSQL(query, params);
        } else {
            this.database.execSQL(query);
        }
    }

    // Esegue una query di cancellazione, sempre cifrata
    private void deleteQuery(String[] params, String query) throws SQLException
    {
        Log.d(tag, " : deleteQuery() method");
        this.getWritableDatabase();
        if (params != null) {
            // The query is always decrypted here, so a plain query must not be passed in.
            this.database.execSQL(Decryptor.decryptString(this.context, query), params);
        } else {
            this.database.execSQL(Decryptor.decryptString(this.context, query));
        }
    }
}
