package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AfterSync {

    @Test
    public void homeMenuOpensTheHelpPageOfTheSyncedOption() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_help));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        String loaded = shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
        assertEquals(new OptionsManager(help).getOption("HELPURL"), loaded);

        // The option names the stand-in's usual port; the page is asked of the one running here.
        URL page = new URL("http", "127.0.0.1", synced.server.getPort(), new URL(loaded).getPath());
        HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("Guida"));
        }
    }
}
