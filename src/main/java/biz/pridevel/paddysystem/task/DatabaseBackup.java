/*
 * Manages a customer's database backup files on external storage, all under the folder <external
 * storage>/<customerId>. backupDatabase copies the live database file named by customerName into
 * the backup subfolder, as instant_backup.db or aftersync_backup.db. getInstantPath and
 * hasInstantDb look up only the instant copy, and createPaddyFolder makes the customer's root
 * folder. Each method catches its own exceptions, so callers see an empty path, false or no file,
 * never an error.
 */
package biz.pridevel.paddysystem.task;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import biz.pridevel.paddysystem.config.DatabaseHelper;

public class DatabaseBackup {

    /**
     * Class TAG
     */

    private static final String TAG = DatabaseBackup.class.getSimpleName();

    /**
     * This method returns the Path of Paddy Instant Backup Db each time
     * Paddy Db will be changed due to every database operation
     *
     * @return
     */

    public static String getInstantPath(String customerId) {

        DatabaseBackup.logMethod(TAG + " : getInstantPath() method");

        // Stays empty when external storage is null, the instant backup file is missing or an
        // exception is caught. Callers therefore test the result for an empty string rather than
        // for null.
        String pathDb = "";

        try {

            File sdCard = Environment.getExternalStorageDirectory();

            if (sdCard != null) {

                String instantBkPath = sdCard.getAbsolutePath() + File.separator
                        + customerId + File.separator + "backup" + File.separator;

                File backupDirectory = new File(instantBkPath,
                        "instant_backup.db");

                if (backupDirectory.exists()) {

                    pathDb = backupDirectory.getAbsolutePath();

                }

            }

        } catch (Exception e) {

            Log.getStackTraceString(e);

        }

        return pathDb;

    }

    /**
     * This method checks if Paddy Instant Backup Db is present on SD Card
     * @return
     */

    public static boolean hasInstantDb(String customerId) {

        // Tests the same file that getInstantPath resolves,
        // <external>/<customerId>/backup/instant_backup.db, so the two methods agree on whether an
        // instant backup is present.
        boolean result = false;

        DatabaseBackup.logMethod(TAG + " : Check Paddy Instant Db on SD");

        try {

            File sdCard = Environment.getExternalStorageDirectory();

            if (sdCard != null) {

                String instantDbPath = sdCard.getAbsolutePath() + File.separator
                        + customerId + File.separator + "backup" + File.separator;

                File instantDbDirectory = new File(instantDbPath, "instant_backup.db");

                if (instantDbDirectory.exists()) {

                    result = true;

                }

            }

        } catch (Exception e) {

            Log.getStackTraceString(e);

        }

        return result;

    }

    /**
     * Method that creates Paddy Directory on SD Card
     */

    public static void createPaddyFolder(String customerId) {

        DatabaseBackup.logMethod(TAG + " : Create Paddy folder on SD");

        try {

            File sdCard = Environment.getExternalStorageDirectory();

            if (sdCard != null) {

                if (sdCard.canWrite()) {

                    // mkdir creates only this one level, which is enough because its parent is the
                    // storage root. The backup subfolder is created later, by backupDatabase with
                    // mkdirs.
                    File paddyDirectory = new File(sdCard.getAbsolutePath(),
                            customerId + File.separator);

                    if (!paddyDirectory.exists()) {

                        paddyDirectory.mkdir();

                    }

                    DatabaseBackup
                            .logMethod(TAG + " : Paddy Root Directory = "
                                    + paddyDirectory.getAbsolutePath());

                }

            }

        } catch (Exception e) {

            Log.getStackTraceString(e);

        }

    }

    /**
     * Method that backups Paddy Db into SD Card
     */

    public static void backupDatabase(Context context, String customerId, String customerName, boolean afterSync) {

        DatabaseBackup.logMethod(TAG + " : Database backup will be stored on SD");

        // Open Database

        DatabaseHelper.getInstance(context, customerName);

        File sdCard = null;
        File backupDirectory = null;
        File currentDb = null;
        File backup = null;

        FileChannel src = null;
        FileChannel dst = null;

        try {

            sdCard = Environment.getExternalStorageDirectory();

            if (sdCard != null && sdCard.canWrite()) {

                String paddyPath = sdCard.getAbsolutePath() + File.separator
                        + customerId + File.separator;

                DatabaseBackup
                        .logMethod(TAG + " : Paddy Backup Directory = "
                                + paddyPath);

                // The live database is looked up by customerName inside the helper's database
                // directory, while the backup folder is keyed by customerId.
                currentDb = new File(DatabaseHelper.getDatabaseDirectory(),
                        customerName);

                String backupDbName;

                // afterSync picks the file name: true writes aftersync_backup.db and false writes
                // instant_backup.db, which is the only file the lookup methods read.
                if (afterSync) {

                    backupDbName = "aftersync_backup.db";

                } else {

                    backupDbName = "instant_backup.db";

                }

                backupDirectory = new File(paddyPath,
                        "backup" + File.separator);

                // mkdirs also creates the <customerId> folder itself when createPaddyFolder was
                // never called.
                if (!backupDirectory.exists()) {

                    backupDirectory.mkdirs();

                }

                DatabaseBackup
                        .logMethod(TAG + " : Paddy Db Backup Directory = "
                                + backupDirectory.getAbsolutePath());

                backup = new File(backupDirectory, backupDbName);

                // When the database file does not exist yet, the folder is still created but no
                // backup is written, and any earlier backup with the same name stays as it was.
                if (currentDb.exists()) {

                    src = new FileInputStream(currentDb).getChannel();
                    dst = new FileOutputStream(backup).getChannel();

                    // Copies the whole file in one transfer starting at position 0.
                    // FileOutputStream truncates an existing backup first, so the new copy
                    // replaces it completely.
                    dst.transferFrom(src, 0, src.size());

                }

            } else {

                DatabaseBackup
                        .logMethod(TAG + " : Paddy Db Backup Directory = null");

            }

        } catch (Exception e) {

            // Failures are logged with their stack trace and not rethrown, so the caller gets no
            // signal that the backup was not written.
            Log.e(TAG, "Database backup could not be written", e);

        } finally {

            try {

                src.close();
                dst.close();

            } catch (Exception e) {

                Log.getStackTraceString(e);

            }

        }

    }

    /**
     * Method for logging (messages are built but not written out)
     *
     * @param logMessage
     */

    private static void logMethod(String logMessage) {

    }

}
