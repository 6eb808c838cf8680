package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.GroupSyncTask;
import biz.pridevel.ravanello.activity.DownloadProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import syncserver.SyncServer;

/** The sync from the login form, against the sync server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Synced synced;
    private SyncServer server;
    private Application app;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        synced = Synced.start();
        server = synced.server;
        app = synced.app;
        login = synced.login;
    }

    @After
    public void tearDown() {
        synced.stop();
    }

    private Intent sync(String user, String password) throws Exception {
        return synced.sync(user, password);
    }

    private String loginDialogMessage() {
        DialogFragment fragment = (DialogFragment) login.getFragmentManager().findFragmentByTag("fragment_dialog_login");
        return ((TextView) fragment.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private int count(String table) {
        return Integer.parseInt(TestDb.scalar(app, "SELECT count(*) FROM " + table));
    }

    @Test
    public void aKnownUserEndsOnTheHomeScreenWithTheServersRows() throws Exception {
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("INSERT INTO nota (agente_id, notedate, cliente_id, destinazione_id, notecausale, note0, syncstate) "
                + "VALUES ('agente1', '2026-12-17 10:00', 'C001', 'D001', 'VIS', 'Visita, ok', 0)");
        db.close();

        Intent result = sync("agente1", "segreto");

        assertEquals(result.getStringExtra("ERROR"), "71", result.getAction());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(count("cliente") > 0);
        assertTrue(count("articolo") > 0);
        assertTrue(count("logsync") > 0);
        assertEquals("agente1", TestDb.scalar(app, "SELECT userid FROM useraccount"));
        List<String> notes = server.uploads("agente1", "pd").get("NOTE");
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).contains("Visita, ok"));
        assertEquals("1", TestDb.scalar(app, "SELECT syncstate FROM nota"));

        int customers = count("cliente");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotEquals("", new OptionsManager(app).getOption("HELPURL"));
        assertEquals(customers, count("cliente"));
    }

    @Test
    public void withoutAMobileRadioTheSyncRunsOverWifi() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals("71", sync("agente1", "segreto").getAction());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageOnTheLogin() throws Exception {
        Intent result = sync("agente1", "sbagliata");

        assertEquals("73", result.getAction());
        assertEquals(result.getStringExtra("ERROR"), loginDialogMessage());
        assertEquals(0, count("useraccount"));
    }

    @Test
    public void aBusyServerIsRetriedThenReported() throws Exception {
        Intent result = sync("occupato", "segreto");

        assertEquals("79", result.getAction());
        assertTrue(loginDialogMessage().length() > 0);
    }

    @Test
    public void aRemoteLogoutEmptiesTheDatabase() throws Exception {
        TestDb.open(app).execSQL("INSERT INTO useraccount (userid) VALUES ('uscita')");

        Intent result = sync("uscita", "segreto");

        assertEquals("75", result.getAction());
        assertEquals(0, count("useraccount"));
        assertEquals(0, count("setting WHERE code = 'rava_ip'"));
        assertEquals("7", TestDb.scalar(app, "PRAGMA user_version"));
    }

    @Test
    public void anAppUpdateIsDownloadedFromTheServer() throws Exception {
        Intent result = sync("aggiorna", "segreto");

        assertEquals("76", result.getAction());
        assertTrue(login.isFinishing());
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadProgress.class.getName(), download.getComponent().getClassName());
        DownloadProgress progress = Robolectric.buildActivity(DownloadProgress.class, download).setup().get();
        for (int i = 0; i < 200 && !progress.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent install = shadowOf(progress).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // the installer reads the private file through the app's provider, with a read grant
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor apk = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(apk.moveToFirst() && apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void theGroupRefreshRunsTheCustomerScript() throws Exception {
        sync("agente1", "segreto");
        String group = TestDb.scalar(app, "SELECT groupflag FROM destinazione");
        String customer = TestDb.scalar(app, "SELECT cliente_id FROM destinazione WHERE groupflag = ?", group);
        TestDb.open(app).execSQL("INSERT INTO docriga (articolo_id, cliente_id, qnt) VALUES ('A1', ?, 2)", new Object[] {customer});
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Object done = new GroupSyncTask(home, "paddy_order.db").execute(group).get();

        assertEquals(Boolean.TRUE, done);
        assertEquals(0, count("docriga"));
    }
}
