package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import biz.pridevel.paddysystem.order.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** All movements from the home screen and a customer's movements from the customer's home, after a sync. */
@RunWith(RobolectricTestRunner.class)
public class MovementsListTest extends AfterSync {


    @Test
    public void allMovementsOpenFromTheHomeMenuAndStopOnTheEncryptedQuery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_movements);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MovementsListMainActivity.class.getName(), intent.getComponent().getClassName());

        Synced.assertStopsOnEncryptedQuery(Robolectric.buildActivity(MovementsListMainActivity.class, intent)::setup);
    }

    @Test
    public void customerMovementsOpenWithATabPerDestinationAndStopOnTheEncryptedQuery() throws Exception {
        CustomerMainActivity home = CustomerMainActivityTest.open(synced, "C0001", "Bar Centrale di Bianchi Luca");
        Intent intent = CustomerModifyActivityTest.pressOnTab(home, 0, R.id.movements_list_button);
        assertEquals(MovementsListCustomerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MovementsListCustomerActivity> controller = Robolectric.buildActivity(MovementsListCustomerActivity.class, intent);
        Synced.assertStopsOnEncryptedQuery(controller::setup);
        MovementsListCustomerActivity movements = controller.get();
        assertEquals("Bar Centrale di Bianchi Luca", movements.getTitle().toString());
        ViewPager pager = (ViewPager) movements.findViewById(R.id.movements_customer_tabpager);
        assertEquals("Chiosco Giardini", pager.getAdapter().getPageTitle(1).toString());
    }
}
