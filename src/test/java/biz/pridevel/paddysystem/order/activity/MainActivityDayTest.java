package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import biz.pridevel.paddysystem.SyncHost;
import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.ravanello.activity.Ravanello;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The working day on the home screen after a login and sync of agente1 against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDayTest extends AfterSync {

    private Application app;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        app = synced.app;
        shadowOf(app).clearNextStartedActivities();
        DatabaseBackup.createPaddyFolder("paddy_order");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String state() {
        return EncryptedPrefs.readEncrypted("paddy_order_prefs", app, "start_stop_state");
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks a home entry and returns the dialog it opened under the given tag. */
    private Dialog open(int entry, String tag) {
        home.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) home.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Clicks a dialog's button and waits for the toast that its worker thread's result shows. */
    private String saveAndWaitForToast(Dialog dialog, int button) throws Exception {
        ShadowToast.reset();
        if (button != 0) {
            dialog.findViewById(button).performClick();
        }
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String confirmSync() {
        home.onSyncClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Runs the sync screen that the home screen started and hands its result back to the home screen. */
    private Intent handBackSync() throws Exception {
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        SyncHost host = new SyncHost(app);
        Ravanello ravanello = Robolectric.buildActivity(Ravanello.class, request).setup().get();
        host.runUntilFinished(ravanello, 30000);
        home.onActivityResult(1, shadowOf(ravanello).getResultCode(), shadowOf(ravanello).getResultIntent());
        return shadowOf(ravanello).getResultIntent();
    }

    /** The sync from the home screen; the result dialog's text. */
    private String runSync() throws Exception {
        handBackSync();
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

    @Test
    public void theStartOfTheDayListsTheVehiclesAndStopsAtTheDoubleCheck() throws Exception {
        // a fuel row of the day log, later than the synced km
        TestDb.open(app).execSQL("INSERT INTO schedacarburante (automezzo_id, tipo, distanza) VALUES ('IVECO1', 'carburante', 132900)");
        Dialog dialog = open(R.id.start_button, "fragment_dialog_start");
        Spinner vehicles = (Spinner) dialog.findViewById(R.id.vehicles_spinner);
        EditText km = (EditText) dialog.findViewById(R.id.vehicle_start_km_edit);
        vehicles.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("132900", km.getText().toString());
        vehicles.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, vehicles.getCount());
        assertEquals("85420", km.getText().toString());
        // runStartStopScript's double check is an encrypted literal that does not decode here (README)
        assertEquals(home.getString(R.string.warn_start_script_label), saveAndWaitForToast(dialog, R.id.insert_start_km_button));
        assertEquals("", state());
    }

    @Test
    public void theStopOfTheDayChecksItsKmAndStopsAtTheDoubleCheck() throws Exception {
        home.onStartCardSaved();
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", app, "start_km", "85420");
        Dialog dialog = open(R.id.stop_button, "fragment_dialog_stop");
        EditText km = (EditText) dialog.findViewById(R.id.vehicle_stop_km_edit);

        km.setText("85400");
        dialog.findViewById(R.id.insert_stop_km_button).performClick();
        assertEquals(home.getString(R.string.warn_stop_km_label), alert());

        km.setText("85510");
        assertEquals(home.getString(R.string.warn_stop_script_label), saveAndWaitForToast(dialog, R.id.insert_stop_km_button));
        assertEquals("start", state());
    }

    @Test
    public void theManualStartRefusesAnEmptyKmOrNoVehicle() {
        Dialog dialog = open(R.id.start_button, "fragment_dialog_start");
        shadowOf(Looper.getMainLooper()).idle();
        View save = dialog.findViewById(R.id.insert_start_km_button);

        save.performClick();
        assertEquals(home.getString(R.string.warn_start_stop_empty_label), alert());
        ((EditText) dialog.findViewById(R.id.vehicle_start_km_edit)).setText("100");
        save.performClick();
        assertEquals(home.getString(R.string.warn_start_vehicle_label), alert());
    }

    @Test
    public void theAutomaticModeSavesAtOnceAndNoModeHidesTheDay() throws Exception {
        TestDb.open(app).execSQL("UPDATE options SET value = '1' WHERE code = 'GEST_STARTSTOP'");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.start_button).performClick();
        assertEquals(home.getString(R.string.warn_start_script_label), saveAndWaitForToast(null, 0));

        TestDb.open(app).execSQL("DELETE FROM options WHERE code = 'GEST_STARTSTOP'");
        EncryptedPrefs.saveEncrypted("PaddySystemOpt", app, "GEST_STARTSTOP", "");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.start_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.stop_button).getVisibility());
    }

    @Test
    public void theHomeRefusesASecondStartAndAStopBeforeTheStart() {
        home.onStopClick(null);
        assertEquals(home.getString(R.string.warn_stop_click_label), alert());

        home.onStartCardSaved();
        home.onStartClick(null);
        assertEquals(home.getString(R.string.warn_start_click_label), alert());
        assertNull(home.getFragmentManager().findFragmentByTag("fragment_dialog_start"));
        home.onComplete();
        assertEquals("stop", state());
    }

    @Test
    public void theSyncWarningFollowsTheDayAndThePresaleOption() {
        assertEquals(home.getString(R.string.warn_prenotato_sync), confirmSync());
        shadowOf(app).clearNextStartedActivities();
        home.onStartCardSaved();
        assertEquals(home.getString(R.string.warn_sync_start_state), confirmSync());
        home.onComplete();
        EncryptedPrefs.saveEncrypted("PaddySystemOpt", app, "GESTMAGA_PRENOTATO", "0");
        assertEquals(home.getString(R.string.warn_sync), confirmSync());

        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).clearNextStartedActivities();
        home.onSyncClick(null);
        assertEquals(home.getString(R.string.warn_connection), alert());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void aBusyOrStoppedServerShowsTheSyncsMessages() throws Exception {
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", app, "agent_code", "occupato");
        confirmSync();
        assertTrue(runSync().length() > 0);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aFailedSyncShowsItsErrorAndKeepsTheDataOnTheHome() throws Exception {
        TestDb.open(app).execSQL("INSERT INTO nota (agente_id, notedate, cliente_id, destinazione_id, note0) VALUES ('agente1', '20261217090000', 'C0001', 'D01', 'Da richiamare')");
        synced.stop();
        confirmSync();
        assertEquals(home.getString(biz.pridevel.ravanello.R.string.error_interruptconn), runSync());

        DialogFragment result = (DialogFragment) home.getFragmentManager().findFragmentByTag("fragment_dialog_login");
        ((AlertDialog) result.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Da richiamare", TestDb.scalar(app, "SELECT note0 FROM nota WHERE syncstate = 0"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aRemoteLogoutFromTheHomeEmptiesTheDatabaseAndOpensTheLogin() throws Exception {
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", app, "agent_code", "uscita");
        confirmSync();
        Intent result = handBackSync();

        assertEquals("75", result.getAction());
        assertFalse(TestDb.file(app).exists());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withGestGpsTheDialogsKeepAFixThatTheSyncLogs() throws Exception {
        TestDb.open(app).execSQL("UPDATE options SET value = '1' WHERE code = 'GEST_GPS'");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        open(R.id.start_button, "fragment_dialog_start").dismiss();
        assertEquals("t", EncryptedPrefs.readEncrypted("paddy_order_prefs", app, "customer_gps_latitude"));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4064);
        fix.setLongitude(11.8768);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        home.onStartCardSaved();
        open(R.id.stop_button, "fragment_dialog_stop");
        confirmSync();

        assertEquals("45.4064 11.8768", TestDb.scalar(app, "SELECT loginfo FROM logsync WHERE entitycode = 'SYNC'"));
    }
}
