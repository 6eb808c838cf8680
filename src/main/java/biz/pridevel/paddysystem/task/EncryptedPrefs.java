/*
 * Stores and reads string preferences with both key and value passed through StringCipher, so each
 * entry is written and found under the encrypted form of its key. All methods are static and
 * synchronized on the class, so calls from different threads run one at a time, and
 * encryptPreferences can call the others while it already holds that lock. getEncryptionFlag turns
 * the encrypted version entry into a flag of "0" or "1". encryptPreferences rewrites each existing
 * entry in encrypted form and then stores db_file from its argument.
 */
package biz.pridevel.paddysystem.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import biz.pridevel.paddysystem.utility.StringCipher;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EncryptedPrefs {

	private final static String TAG = EncryptedPrefs.class.getSimpleName();

	/*
	 * Method for SharedPreferences SAVE (data encryption)
	 */
	public static synchronized void saveEncrypted(String prefs_name,
			Context context, String key, String value) {

		try {

			SharedPreferences myPrefs = null;
			SharedPreferences.Editor edit = null;

			myPrefs = context.getSharedPreferences(prefs_name,
					android.content.Context.MODE_PRIVATE);
			edit = myPrefs.edit();

			// A null key writes nothing. A null or empty value is stored as an empty string
			// without encryption, and readEncrypted hands that back as-is.
			if (key != null) {

				edit.putString(StringCipher.encrypt(context, key),
						(value != null && !value.isEmpty() && !value
								.equalsIgnoreCase("")) ? StringCipher.encrypt(context,
								value) : "");

				// commit writes synchronously before returning, so a readEncrypted right after
				// this call sees the new value.
				edit.commit();
			}
		}//
		catch (Exception e) 
		{
			Log.e(TAG, "saveEncrypted: value not stored", e);
		}

	}

	/*
	 * Method for SharedPreferences READ (data decryption)
	 */
	public static synchronized String readEncrypted(String prefs_name,
			Context context, String key) {
		String dataDec = "";

		try {

			SharedPreferences myPrefs = null;
			myPrefs = context.getSharedPreferences(prefs_name,
					android.content.Context.MODE_PRIVATE);

			// The lookup finds the entry written by saveEncrypted only when encrypting the same
			// key gives the same text each time, since the stored key is that encrypted text.
			String dataEnc = myPrefs.getString(StringCipher.encrypt(context, key), "");

			// Decrypt data
			dataDec = (dataEnc != null && !dataEnc.isEmpty() && !dataEnc
					.equalsIgnoreCase("")) ? StringCipher.decrypt(context, dataEnc) : "";
		}//
		catch (Exception e) 
		{
			// Any exception from the lookup or from StringCipher gives an empty string, so callers
			// never receive null.
			dataDec = "";
			Log.getStackTraceString(e);
		}

		return dataDec;
	}

	/*
	 * Method for remove value
	 */
	private static synchronized void removeValue(String prefs_name,
			Context context, String key) {
		try {

			SharedPreferences myPrefs = null;
			SharedPreferences.Editor edit = null;

			myPrefs = context.getSharedPreferences(prefs_name,
					android.content.Context.MODE_PRIVATE);
			edit = myPrefs.edit();

			edit.remove(StringCipher.encrypt(context, key));
			edit.commit();
		}//
		catch (Exception e) 
		{
			Log.getStackTraceString(e);
		}

	}

	/*
	 * check peference encryption
	 */
	public static synchronized String getEncryptionFlag(String prefs_name,
			Context context) {
		String flag = "0";
		// A missing or non-numeric version leaves the flag at "0". A number below 3000300 gives
		// "0" and any other number gives "1", so "3000299" maps to "0" and "3000300" to "1".
		String version = readEncrypted(prefs_name, context, "version");
		
		if (version != null && !version.isEmpty() && !version.equalsIgnoreCase("")) {
			try {
				int vers = Integer.parseInt(version);
				flag = (vers < 3000300) ? "0" : "1";
	
			} // try
			catch (NumberFormatException e) {
	
				new StringBuilder(TAG).append(" : NumberFormatException caused by not encrypted SharedPreferences");
			}
		}

		return flag;
	}


	/*
	 * Method preferences encryption
	 */
	public static synchronized void encryptPreferences(String prefs_name,
			Context context, String db_file) {
		new StringBuilder(TAG).append(" encryptPreferences() method");

		SharedPreferences myPrefs = context.getSharedPreferences(prefs_name,
				android.content.Context.MODE_PRIVATE);

		/* Mapping values */
		new StringBuilder(TAG).append(" : Map values Preferences");
		Map<String, ?> allPrefs;
		
		// Remove old db_file key
		removeValue(prefs_name, context, "db_file");

		// Each value is re-saved through saveEncrypted as text, so a stored boolean true becomes
		// the string "true" under the encrypted key.
		allPrefs = myPrefs.getAll();
		myPrefs.edit().clear();

		Set<String> set = allPrefs.keySet();
		Iterator<String> itr = set.iterator();

		while (itr.hasNext()) {
			String key = itr.next();
			new StringBuilder("Preferences Map Value not Encrypted : ").append(key)
					.append(" = ").append(allPrefs.get(key).toString());

			// Encrypt values
			saveEncrypted(prefs_name, context, key, allPrefs.get(key).toString());
			
			new StringBuilder("Preferences Map Value Encrypted : ").append(key).append(" = ")
					.append(readEncrypted(prefs_name, context, key));
		}

		// Encrypt db_file
		saveEncrypted(prefs_name, context, "db_file", db_file);

		allPrefs.clear();
	}


}
