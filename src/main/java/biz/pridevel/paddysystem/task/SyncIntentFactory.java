/*
 * Builds the explicit Intent that starts the Ravanello activity for a synchronisation run, passing
 * the user, task URL, configuration key, company fields, serial number, device identifier and the
 * stored database file name as numbered extras. The two methods build the same intent and differ
 * only in the e12 extra: createSyncIntent puts "-1" and createSyncIntentWithCode puts its tkatIdma
 * argument. The database file name is read from the encrypted preferences named by
 * preferencesName.
 */
package biz.pridevel.paddysystem.task;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import biz.pridevel.ravanello.activity.Ravanello;

public class SyncIntentFactory {
	
	private final static String TAG = SyncIntentFactory.class.getSimpleName();
	
	public static Intent createSyncIntent(final Context context, final String preferencesName, 
				final String username, final String taskUrl, final String confKey, final String companyCodeName,
				final String companyCode, final String serialNumber) {
		
		new StringBuilder(TAG).append(" : startSyncro() method");

		// readEncrypted returns an empty string when no db_file is stored, so e7 is never null.
		String dbFile = EncryptedPrefs.readEncrypted(preferencesName, context, "db_file");
		
		// Device identifier from the telephony service
		String deviceId = ((TelephonyManager) context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.getDeviceId();

		// Targeting the class directly means only that activity can receive the intent.
		Intent intent = new Intent();
		intent.setClass(context, Ravanello.class);
		
		intent.putExtra("e1", username);
		intent.putExtra("e2", taskUrl);
		intent.putExtra("e4", deviceId);
		intent.putExtra("e3", confKey);
		intent.putExtra("e5", companyCodeName);
		intent.putExtra("e6", companyCode);
		intent.putExtra("e10", serialNumber);
		// Fixed to "-1" here; createSyncIntentWithCode puts its own value under the same key.
		intent.putExtra("e12", "-1");
		intent.putExtra("e7", dbFile);
		
		return intent;
	} // createSyncIntent

    public static Intent createSyncIntentWithCode(final Context context, final String preferencesName,
                                       final String username, final String taskUrl, final String confKey, final String companyCodeName,
                                       final String companyCode, final String serialNumber, final String tkatIdma) {

        new StringBuilder(TAG).append(" : startSyncro() method");

        // Same lookups and extras as createSyncIntent; the receiving activity reads both intents
        // by the same keys.
        String dbFile = EncryptedPrefs.readEncrypted(preferencesName, context, "db_file");

        // Device identifier from the telephony service
        String deviceId = ((TelephonyManager) context
                .getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .getDeviceId();

        Intent intent = new Intent();
        intent.setClass(context, Ravanello.class);

        intent.putExtra("e1", username);
        intent.putExtra("e2", taskUrl);
        intent.putExtra("e4", deviceId);
        intent.putExtra("e3", confKey);
        intent.putExtra("e5", companyCodeName);
        intent.putExtra("e6", companyCode);
        intent.putExtra("e10", serialNumber);
        intent.putExtra("e12", tkatIdma);
        intent.putExtra("e7", dbFile);

        return intent;
    } // createSyncIntentWithCode

}
