package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.ContactsMapFragment;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

import com.google.android.gms.maps.model.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The contacts screen after a sync, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest extends AfterSync {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ContactsActivity open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_contacts));
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return contacts;
    }

    /** The map from the drawer's second row, once it is ready. */
    private ViewGroup openMap(ContactsActivity contacts) {
        ListView drawer = (ListView) contacts.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        idle();
        idle();
        return (ViewGroup) contacts.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The device's position, as the GPS gives it: the map starts there at zoom 10. */
    private void locate(double latitude, double longitude) {
        shadowOf(synced.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) synced.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    private static List<View> markers(ViewGroup map) {
        List<View> markers = new ArrayList<View>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof c && map.getChildAt(i).getClass() != FrameLayout.class) {
                markers.add(map.getChildAt(i));
            }
        }
        return markers;
    }

    private static List<Integer> icons(ViewGroup map) {
        List<Integer> icons = new ArrayList<Integer>();
        for (View marker : markers(map)) {
            c data = (c) marker.getTag();
            icons.add(data.icon == null ? 0 : data.icon.resourceId);
        }
        return icons;
    }

    /** The filter dialog, opened from the given menu item. */
    private static Dialog filterDialog(ContactsActivity contacts, int menuItem) {
        assertTrue(shadowOf(contacts).clickMenuItem(menuItem));
        idle();
        return ((DialogFragment) contacts.getSupportFragmentManager()
                .findFragmentByTag("fragment_contacts_filter_dialog")).getDialog();
    }

    private static void choose(Dialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void homeOpensTheListOfTheSyncedContacts() {
        ContactsActivity contacts = open();

        ListFragment list = (ListFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(4, list.getListAdapter().getCount());
        View row = list.getListAdapter().getView(2, null, list.getListView());
        assertEquals("Hotel Belvedere", ((TextView) row.findViewById(R.id.contacts_list_descr1_row_label)).getText().toString());
        assertEquals("Hotel", ((TextView) row.findViewById(R.id.contacts_list_descr3_row_label)).getText().toString());
    }

    @Test
    public void listRowOpensItsContactForm() {
        ContactsActivity contacts = open();
        ListFragment list = (ListFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        list.getListView().performItemClick(null, 2, 0);

        Intent form = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("K002", form.getStringExtra("id"));
    }

    @Test
    public void listSearchNarrowsTheRowsAndClearingItShowsAllAgain() {
        ContactsActivity contacts = open();
        ListFragment list = (ListFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        SearchView search = (SearchView) shadowOf(contacts).getOptionsMenu().findItem(R.id.menu_search_contacts_list).getActionView();

        search.setQuery("Nessuno", true);
        assertEquals(0, list.getListAdapter().getCount());

        search.findViewById(search.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void listFilterAppliesOnSaveAndNotOnCancel() {
        ContactsActivity contacts = open();
        ListFragment list = (ListFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        Dialog filter = filterDialog(contacts, R.id.menu_filter_contacts_list);
        choose(filter, R.id.contact_filter_category_spinner, 3);
        filter.findViewById(R.id.contact_filter_cancel_button).performClick();
        idle();
        filter = filterDialog(contacts, R.id.menu_filter_contacts_list);
        assertEquals(0, ((Spinner) filter.findViewById(R.id.contact_filter_category_spinner)).getSelectedItemPosition());
        assertEquals(4, list.getListAdapter().getCount());

        choose(filter, R.id.contact_filter_category_spinner, 3);
        filter.findViewById(R.id.contact_filter_save2_button).performClick();
        idle();
        assertEquals(1, list.getListAdapter().getCount());
    }

    @Test
    public void mapShowsTheContactsAsMarkersByState() {
        ViewGroup map = openMap(open());

        List<Integer> icons = icons(map);
        assertEquals(4, icons.size());
        assertTrue(icons.contains(R.drawable.ic_place_lightblue));
        assertTrue(icons.contains(R.drawable.ic_place_orange));
        assertTrue(icons.contains(R.drawable.ic_place_grey));
        assertTrue(icons.contains(R.drawable.ic_place_green));
    }

    @Test
    public void moreThanFiveCloseContactsShowAsOneClusterThatZoomsInOnTap() {
        SQLiteDatabase db = TestDb.open(synced.app);
        String[][] places = {{"45.42", "11.88"}, {"45.42", "11.89"}, {"45.43", "11.88"}, {"45.43", "11.89"}};
        for (int i = 0; i < places.length; i++) {
            db.execSQL("INSERT INTO contatto (id, stato, nome, categoria, lat, lon, utente) VALUES (?, 'L', ?, 'BAR', ?, ?, 'agente1')",
                    new Object[] {"X" + i, "Pizzeria " + i, places[i][0], places[i][1]});
        }
        db.close();
        locate(45.4064, 11.8768);
        ViewGroup map = openMap(open());

        List<View> markers = markers(map);
        assertEquals(3, markers.size());
        View cluster = null;
        for (View marker : markers) {
            cluster = "6".equals(((c) marker.getTag()).title) ? marker : cluster;
        }
        cluster.performClick();

        assertEquals(8, markers(map).size());
        assertFalse(icons(map).contains(0));
    }

    @Test
    public void searchAndFilterNarrowTheMarkers() {
        ContactsActivity contacts = open();
        ViewGroup map = openMap(contacts);

        SearchView search = (SearchView) shadowOf(contacts).getOptionsMenu().findItem(R.id.menu_search_contacts_map).getActionView();
        search.setQuery("Hotel", true);
        assertEquals(Collections.singletonList(R.drawable.ic_place_orange), icons(map));

        search.findViewById(search.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        assertEquals(4, icons(map).size());
        Dialog filter = filterDialog(contacts, R.id.menu_filter_contacts_map);
        assertEquals(6, ((Spinner) filter.findViewById(R.id.contact_filter_state_spinner)).getCount());
        choose(filter, R.id.contact_filter_state_spinner, 3);
        filter.findViewById(R.id.contact_filter_save1_button).performClick();
        idle();

        assertEquals(Collections.singletonList(R.drawable.ic_place_grey), icons(map));
    }

    @Test
    public void exploreRefusedByTheServerWarnsAndLeavesExploreMode() throws Exception {
        ContactsActivity contacts = open();
        ViewGroup map = openMap(contacts);
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", synced.app, "agent_code", "ignoto");

        assertTrue(shadowOf(contacts).clickMenuItem(R.id.menu_explore_contacts_map));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Utente non riconosciuto.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        assertFalse(((ContactsMapFragment)
                contacts.getSupportFragmentManager().findFragmentById(R.id.content_frame)).exploreMode);
        assertEquals(4, icons(map).size());
    }

    @Test
    public void exploreShowsTheScoutingContactsAroundAndAMarkerOpensAsANewContact() throws Exception {
        locate(45.4064, 11.8768);
        ContactsActivity contacts = open();
        final ViewGroup map = openMap(contacts);

        assertTrue(shadowOf(contacts).clickMenuItem(R.id.menu_explore_contacts_map));
        waitFor(() -> icons(map).contains(R.drawable.ic_place_explore));

        List<View> scouting = new ArrayList<View>();
        for (View marker : markers(map)) {
            if (((c) marker.getTag()).icon.resourceId == R.drawable.ic_place_explore) {
                scouting.add(marker);
            }
        }
        assertEquals(3, scouting.size());
        View pedrocchi = null;
        for (View marker : scouting) {
            pedrocchi = ((c) marker.getTag()).position.b_3 == 45.4064 ? marker : pedrocchi;
        }
        pedrocchi.performClick();
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals("Caffè Pedrocchi Express", ((TextView) window.findViewById(R.id.contact_descr1_info_window_label)).getText().toString());
        window.performClick();

        Intent form = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("new", form.getStringExtra("id"));
        assertEquals("Caffè Pedrocchi Express", TestDb.scalar(synced.app, "SELECT nome FROM contatto WHERE id = 'new'"));
        assertEquals("S101", TestDb.scalar(synced.app, "SELECT scoutid FROM contatto WHERE id = 'new'"));
    }
}
