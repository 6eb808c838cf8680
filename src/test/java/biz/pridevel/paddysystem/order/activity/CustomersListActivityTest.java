package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The customers of a zone, started after a sync as the zones screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class CustomersListActivityTest extends AfterSync {

    @Test
    public void listShowsTheZoneAndStopsOnTheEncryptedCustomerQuery() {
        Intent intent = new Intent(synced.app, CustomersListActivity.class)
                .putExtra("zonageoid", "Z01").putExtra("zonageo", "Padova centro").putExtra("numdest", "3");
        ActivityController<CustomersListActivity> controller = Robolectric.buildActivity(CustomersListActivity.class, intent);

        Synced.assertStopsOnEncryptedQuery(controller::create);
        CustomersListActivity list = controller.get();
        assertEquals("Padova centro", list.getTitle().toString());
        assertEquals("Clienti della zona: 3", ((TextView) list.findViewById(R.id.totalcustomers_list)).getText().toString());
    }
}
