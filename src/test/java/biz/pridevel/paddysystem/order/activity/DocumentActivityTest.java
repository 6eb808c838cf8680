package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import biz.pridevel.paddysystem.order.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest extends AfterSync {

    @Test
    public void salesButtonOpensTheOrderTabsUntilTheItemList() throws Exception {
        CustomerMainActivity home = CustomerMainActivityTest.open(synced, "C0003", "Ristorante Al Ponte srl");
        home.findViewById(R.id.sales_button).performClick();
        Intent sales = shadowOf(home).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), sales.getComponent().getClassName());

        ActivityController<DocumentActivity> controller = Robolectric.buildActivity(DocumentActivity.class, sales);
        Synced.assertStopsOnEncryptedQuery(() -> {
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
        });
        DocumentActivity screen = controller.get();

        assertEquals("Ristorante Al Ponte srl", screen.getTitle().toString());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.sales_tabpager);
        assertEquals("Ristorante Al Ponte", pager.getAdapter().getPageTitle(0).toString());
        // the destination's default tab (query 78: g) is the companies' list
        TabHost tabs = (TabHost) pager.findViewById(android.R.id.tabhost);
        assertEquals("company", tabs.getCurrentTabTag());
    }
}
