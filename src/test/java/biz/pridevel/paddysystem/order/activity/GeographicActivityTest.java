package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import biz.pridevel.paddysystem.order.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The zones, opened from the home screen's menu after a sync. */
@RunWith(RobolectricTestRunner.class)
public class GeographicActivityTest extends AfterSync {

    @Test
    public void zonesOpenFromTheHomeMenuAndStopOnTheEncryptedZoneQuery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_zones);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GeographicActivity.class.getName(), intent.getComponent().getClassName());

        Synced.assertStopsOnEncryptedQuery(() -> Robolectric.buildActivity(GeographicActivity.class, intent).create());
    }
}
