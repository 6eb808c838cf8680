package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestDb.resetHelper();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashRunsItsScriptAndOpensTheLoginFourSecondsLater() throws Exception {
        DatabaseHelper.getInstance(app, "paddy_order.db").createDatabase("paddy_order_prefs");
        SQLiteDatabase db = TestDb.open(app);
        for (int i = 0; i < 600; i++) {
            db.execSQL("INSERT INTO logsync (entitycode, logstate) VALUES (?, '1')", new Object[] {"E" + i});
        }
        db.close();
        TestDb.resetHelper();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && !"500".equals(TestDb.scalar(app, "SELECT count(*) FROM logsync")); i++) {
            Thread.sleep(50);
        }
        assertEquals("500", TestDb.scalar(app, "SELECT count(*) FROM logsync"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunCreatesTheSchemaAtVersion7AndShowsTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(TestDb.file(app).exists());
        assertEquals("7", TestDb.scalar(app, "PRAGMA user_version"));
        assertEquals("1", TestDb.scalar(app, "SELECT value FROM setting WHERE code = 'ravsync_range'"));
        assertEquals("0", TestDb.scalar(app, "SELECT count(*) FROM setting WHERE code = 'rava_ip'"));
        assertNotNull(login.findViewById(R.id.username_prompt));
    }

    @Test
    public void aVersion1DatabaseIsUpgradedThroughTheChain() {
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("CREATE TABLE setting (code TEXT PRIMARY KEY, value TEXT, type TEXT)");
        db.execSQL("CREATE TABLE useraccount (userid TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, email TEXT, tel TEXT, primaryrole_id TEXT, pass TEXT)");
        db.execSQL("CREATE TABLE logsync (id INTEGER PRIMARY KEY AUTOINCREMENT, entitycode TEXT, datatime TEXT, logstate TEXT, loginfo TEXT, entitytype TEXT)");
        db.setVersion(1);
        db.close();

        Robolectric.buildActivity(LoginActivity.class).setup();

        assertEquals("7", TestDb.scalar(app, "PRAGMA user_version"));
        assertEquals("1", TestDb.scalar(app, "SELECT count(*) FROM sqlite_master WHERE name = 'options'"));
        assertEquals("1", TestDb.scalar(app, "SELECT value FROM setting WHERE code = 'ravsync_busyrange'"));
    }

    @Test
    public void aSyncedDatabaseGoesStraightToTheHomeScreen() {
        DatabaseHelper.getInstance(app, "paddy_order.db").createDatabase("paddy_order_prefs");
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("INSERT INTO useraccount (userid, firstname) VALUES ('agente1', 'Mario')");
        db.close();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
