package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;


import biz.pridevel.paddysystem.TestDb;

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
    public void firstRunCreatesTheSchemaAtVersion7AndShowsTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(TestDb.file(app).exists());
        assertEquals("7", TestDb.scalar(app, "PRAGMA user_version"));
        assertEquals("1", TestDb.scalar(app, "SELECT value FROM setting WHERE code = 'ravsync_range'"));
        assertEquals("0", TestDb.scalar(app, "SELECT count(*) FROM setting WHERE code = 'rava_ip'"));
        assertNotNull(login.findViewById(biz.pridevel.paddysystem.order.R.id.username_prompt));
    }
}
