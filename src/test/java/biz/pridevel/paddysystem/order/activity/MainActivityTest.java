package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DatabaseBackup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        TestDb.resetHelper();
        app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app, "paddy_order.db").createDatabase("paddy_order_prefs");
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("INSERT INTO useraccount (userid) VALUES ('agente1')");
        db.execSQL("INSERT INTO options (code, value) VALUES ('DOBKP', '1')");
        db.close();
        DatabaseBackup.createPaddyFolder("paddy_order");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void confirm(int menuItem) {
        assertTrue(shadowOf(home).clickMenuItem(menuItem));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeLoadsTheSyncedOptions() {
        assertEquals("1", new OptionsManager(app).getOption("DOBKP"));
    }

    @Test
    public void backupCopiesTheDatabaseToTheCard() {
        confirm(R.id.action_backup);

        File backup = new File(Environment.getExternalStorageDirectory(), "paddy_order/backup/instant_backup.db");
        assertTrue(backup.exists());
        assertEquals(home.getString(R.string.success_backup_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void logoutDeletesTheDatabaseAndReturnsToTheLogin() {
        confirm(R.id.action_logout);

        assertFalse(TestDb.file(app).exists());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
