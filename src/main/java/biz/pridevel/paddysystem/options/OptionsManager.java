/*
 * Copies option rows from the database into encrypted preferences under the name "PaddySystemOpt",
 * and reads single options back from there. loadOptions must run before getOption can return
 * values loaded from the database.
 */
package biz.pridevel.paddysystem.options;

import android.content.Context;
import android.database.Cursor;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

public class OptionsManager {
    private static final String TAG = OptionsManager.class.getSimpleName();
    private Context context;

    public OptionsManager(Context context) {
        new StringBuilder(String.valueOf(TAG)).append(" : initOptions");
        this.context = context;
    }

    public final void loadOptions(String bisTableName) {
        new StringBuilder(String.valueOf(TAG)).append(" : loading options");
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.context, bisTableName);
        // Runs query number 2 with no arguments; a null cursor means nothing is copied.
        Cursor cursor = databaseHelper.runQuery(2, null);
        if (cursor != null) {
            // On an empty cursor, isAfterLast is already true, so the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                new StringBuilder(String.valueOf(TAG)).append(" : Option '").append(code).append("' = '")
                        .append(value).append("'");
                // Each row's code becomes the key, and its value becomes the stored value.
                EncryptedPrefs.saveEncrypted("PaddySystemOpt", this.context, code, value);
                cursor.moveToNext();
            }
            cursor.close();
            return;
        }
    }

    /**
     * Reads from the same preferences name that loadOptions writes to.
     */
    public final String getOption(String code) {
        return EncryptedPrefs.readEncrypted("PaddySystemOpt", this.context, code);
    }
}
