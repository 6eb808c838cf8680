package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.SyncHost;
import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.ravanello.activity.Ravanello;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import syncserver.SyncServer;

/**
 * A login form behind the licence check, against the sync server stand-in on this machine: the
 * licence server's answer (rava_ip) and a key are stored as it would have left them.
 */
public final class Synced {

    public final SyncServer server;
    public final Application app;
    public final LoginActivity login;

    private Synced() throws Exception {
        server = SyncServer.start(0, "stubs/syncserver/syncdata.json");
        TestDb.resetHelper();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("INSERT INTO setting (code, value, type) VALUES ('rava_ip', ?, NULL)", new Object[] {server.getRavUrl()});
        db.execSQL("UPDATE setting SET value = '0' WHERE code = 'ravsync_busyrange'");
        db.close();
        app.getSharedPreferences("ravanelloPREF", 0).edit().putString("#14", "CHIAVE-1").commit();
    }

    /** A login form before any sync; stop the server after the test. */
    public static Synced start() throws Exception {
        return new Synced();
    }

    /** Agent agente1 logged in and synced: the database holds the stand-in's rows. */
    public static Synced agent() throws Exception {
        Synced synced = new Synced();
        synced.sync("agente1", "segreto");
        return synced;
    }

    /** Logs in through the sync screen and hands its result back to the login screen. */
    public Intent sync(String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username_prompt)).setText(user);
        ((EditText) login.findViewById(R.id.password_prompt)).setText(password);
        login.onLoginClick(null);
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        SyncHost host = new SyncHost(app);
        Ravanello ravanello = Robolectric.buildActivity(Ravanello.class, request).setup().get();
        host.runUntilFinished(ravanello, 30000);
        assertTrue(ravanello.isFinishing());
        Intent result = shadowOf(ravanello).getResultIntent();
        login.onActivityResult(1, shadowOf(ravanello).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    public void stop() {
        server.stop();
    }

    /** The step stops on one of the code's encrypted query literals, which do not decode here. */
    public static void assertStopsOnEncryptedQuery(ThrowingRunnable step) {
        assertEquals("DecryptString Exception", assertThrows(RuntimeException.class, step).getMessage());
    }
}
