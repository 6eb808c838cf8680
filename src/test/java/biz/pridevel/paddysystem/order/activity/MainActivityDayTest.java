package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import biz.pridevel.paddysystem.SyncHost;
import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.ravanello.activity.Ravanello;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** The working day on the home screen after a login and sync of agente1 against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDayTest {

    private Synced synced;
    private Application app;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        synced = Synced.agent();
        app = synced.app;
        shadowOf(app).clearNextStartedActivities();
        DatabaseBackup.createPaddyFolder("paddy_order");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        synced.stop();
    }

    private String confirmSync() {
        home.onSyncClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Runs the sync screen that the home screen started and hands its result back; the result dialog's text. */
    private String runSync() throws Exception {
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        SyncHost host = new SyncHost(app);
        Ravanello ravanello = Robolectric.buildActivity(Ravanello.class, request).setup().get();
        host.runUntilFinished(ravanello, 30000);
        home.onActivityResult(1, shadowOf(ravanello).getResultCode(), shadowOf(ravanello).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment result = (DialogFragment) home.getFragmentManager().findFragmentByTag("fragment_dialog_login");
        return ((TextView) result.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aSyncDuringTheDaySendsTheDaysRowsAndStaysHome() throws Exception {
        TestDb.open(app).execSQL("INSERT INTO schedacarburante (agente_id, automezzo_id, data, tipo, descr, distanza, syncstate) "
                + "VALUES ('agente1', 'FIAT01', '2026-12-17 08:00:00', 'start', 'Fiat Ducato AB123CD', 85500, 0)");

        confirmSync();
        String message = runSync();

        List<String> sent = synced.server.uploads("agente1", "pd").get("SCHEDE_CARB");
        assertEquals(1, sent.size());
        assertEquals("1", TestDb.scalar(app, "SELECT syncstate FROM schedacarburante"));
        assertEquals("start,stop", TestDb.scalar(app, "SELECT group_concat(logstate) FROM logsync WHERE entitycode = 'SYNC'"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "paddy_order/backup/aftersync_backup.db").exists());
        assertTrue(message.length() > 0);
        assertFalse(home.isFinishing());
    }
}
