/*
 * Runs SQL against one SQLite file whose path comes from PrefsHelper.resolvePath: fixed queries
 * chosen by numeric code, caller-supplied statements, and batched sync changes. All entry points
 * share the database field; a call that returns a Cursor leaves it open, so the caller reads the
 * cursor and then calls close(). applyAgendaData runs its batch in one transaction, so a failure
 * commits nothing.
 */
package biz.pridevel.ravanello.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import biz.pridevel.ravanello.beans.RavAgendaInAggClientBean;
import biz.pridevel.ravanello.beans.RavAggClientInBean;
import biz.pridevel.ravanello.beans.RavAggClientInDataBean;
import biz.pridevel.ravanello.errors.ExtendedException;
import biz.pridevel.utils.ui.prefs.PrefsHelper;

import java.util.HashMap;

public final class DatabaseHelper {


	private Context context;

	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the existing handle whenever it is still open, whatever mode it was opened with;
	 * only a null or closed handle leads to a new read-write open.
	 */
	private synchronized SQLiteDatabase openWritableDatabase() {
		if (database==null || !database.isOpen())
			database = SQLiteDatabase.openDatabase(PrefsHelper.resolvePath("ravanelloPREF", context, "#0"), null, SQLiteDatabase.OPEN_READWRITE);
		 
		return database;
	}

	// in sola lettura
	private synchronized SQLiteDatabase openReadOnlyDatabase() {
		if (database==null || !database.isOpen())
			database = SQLiteDatabase.openDatabase(PrefsHelper.resolvePath("ravanelloPREF", context, "#0"), null, SQLiteDatabase.OPEN_READONLY);
		return database;
	}

	public final void close() {
		if (database!=null)
			database.close();
	}

	/**
	 * Codes 0, 9, 10 and 11 return a Cursor; 2, 3 and 8 write and return null, as does any other
	 * code. Case 2 binds seven args and case 3 five, in placeholder order.
	 */
	public final  Object runOperation(int operation, String[] args) {
		Object result = null;
		try {
			switch (operation) {
			//0=list setting
			case 0:
				result = queryCursor(args, "SELECT * FROM setting");
				break; 
			//insert or update 1 row useraccounts
			case 2:
				executeSql(args, "insert or replace into useraccount (userid , firstname , lastname , email , tel , primaryrole_id, pass) values (?,?,?,?,?,?,?)");
				break;
			//insert 1 row in logsync
			case 3:
				executeSql(args, "INSERT INTO logsync(entitycode, datatime, logstate, loginfo,entitytype) VALUES(?, ?, ?, ?,?)");
				break;
			//set the ip into table setting
			case 8:
				executeSql(args, "INSERT INTO setting(code, value, type) VALUES('rava_ip',?, null)");
				break;
			//get the data timeout
			case 9:
				result = queryCursor(args, "SELECT value FROM setting where code='data_timeout'");
				break;
			//get the connection timeout
			case 10:
				result = queryCursor(args, "SELECT value FROM setting where  code='connection_timeout'");
				break;
			//get the connection ip
			case 11:
				result = queryCursor(args, "SELECT value FROM setting where  code='rava_ip'");
				break;		

			default:
				break;
			}
		} catch (SQLException sqlex) {
			// the error is swallowed and the current result is returned
		}
		finally{				
			// A returned Cursor still reads from the open database, so closing here would
			// invalidate it; the caller must call close() once done.
			if (database != null && !(result instanceof Cursor))
				database.close();
		}

		return result;
	}

	/**
	 * Codes 4 and 5 query or write with bound args; 6 binds args only when non-null; 7 ignores
	 * them. Any failure becomes a non-recoverable ExtendedException, code 500, with entityCode as
	 * message.
	 */
	public final  Object runStatement(int operation, String args[], String sql, String entityCode) throws ExtendedException {
		Object result = null;
		try {
			switch (operation){

			//execute queryand return the cursor
			case 4:
				result = queryCursor(args, sql);
				break;
			//generic executeSql
			case 5:
				executeSql(args, sql);
				break;
			//internal method
			case 6:
				database = openWritableDatabase();
				if(args != null){
					database.execSQL(sql, args);
				}else{
					database.execSQL(sql);
				}
				break;

			case 7:
				database = openWritableDatabase();
				database.execSQL(sql);
				break;
			}
		}				
		catch (SQLException sqlex) {
			ExtendedException ex= new ExtendedException(sqlex);
			ex.message = entityCode;
			ex.recoverable = false;
			ex.code = 500;
			throw ex;			
		}catch (Exception e) {						
			ExtendedException ex= new ExtendedException(e);
			ex.message = entityCode;
			ex.recoverable = false;
			ex.code = 500;
			throw ex;	
		}
		finally{				
			if (database != null && !(result instanceof Cursor))
				database.close();
		}

		return result;
	}

	/**
	 * Returns the processed entity codes joined by dashes, e.g. A-B for clients A then B. Each
	 * entry's o picks the statement: 0, 1, 2 run the schema's insert, update or delete with d as
	 * bind values, 3 runs d[0] raw, others are skipped. A client with no schema fails on its first
	 * entry with o 0 to 2.
	 */
	public final String applyAgendaData(RavAggClientInBean[] agglist, HashMap<String, RavAgendaInAggClientBean> schemas) throws ExtendedException  {
		String sql="";
		String keyClient="";
		String entCode=null;

		try {

			database = openWritableDatabase();
			database.beginTransaction();
			for(int i=0;i<agglist.length;i++){

				RavAgendaInAggClientBean schema=null;
				entCode=agglist[i].entCode;
				// The code is appended before its data runs, so the error message also names the
				// client that failed.
				keyClient+=entCode+"-";
				schema=schemas.get(entCode);

				RavAggClientInDataBean[] dataagg=agglist[i].entData;

				for(int j=0;j<dataagg.length;j++){

					// a missing entry ends the data of this client
					if(dataagg[j] == null)
						break;

					switch (dataagg[j].o) {

					case 0://Insert
						sql=schema.i;
						database.execSQL(schema.i,dataagg[j].d);
						break;							
					case 1://Update
						sql=schema.u;
						database.execSQL(schema.u,dataagg[j].d);
						break;
					case 2://Delete
						sql=schema.d;
						database.execSQL(schema.d,dataagg[j].d);
						break;
					case 3: //SQL Database queries
						sql=dataagg[j].d[0];
						database.execSQL(dataagg[j].d[0]);
						break;
					}
				}
			}
			database.setTransactionSuccessful();

		} catch (Exception e ) {			
			if (keyClient.length() > 0)
				keyClient=keyClient.substring(0, keyClient.length()-1);

			// Ending without setTransactionSuccessful rolls back every change made in this call.
			// On failure at client B after A, the message becomes B-A-B and detail holds the last
			// SQL attempted.
			if (database != null && database.isOpen() && database.inTransaction())
				database.endTransaction();

			ExtendedException ex= new ExtendedException(e);
			ex.recoverable = true;
			ex.message = entCode+"-"+keyClient;
			ex.detail = sql;
			ex.code = 501;
			throw ex;

		}
		// The transaction was marked successful, so ending it commits all changes.
		database.endTransaction();
		database.close();
		if (keyClient.length() > 0)
			keyClient=keyClient.substring(0, keyClient.length()-1);

		return keyClient;

	}

	// query on a cursor
	private   Object queryCursor(String[] args, String s) throws SQLException {
		//by default it is in read
		database=openReadOnlyDatabase();
		
		// Positions on the first row for immediate reading; the result is ignored, so callers
		// detect an empty result themselves, e.g. via getCount.
		Cursor cursor = database.rawQuery(s, args);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	//Execute the SQL
	private   void executeSql(String args[], String s) throws SQLException {
		database=openWritableDatabase();
		database.execSQL(s, args);

	}

}
