package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.bean.ComplexPreferences;
import biz.pridevel.paddysystem.bean.ListTabInfoComplexPref;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GroupSyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The customer's home, started after a sync as the customer list starts it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerMainActivityTest extends AfterSync {

    /** From the home screen, what CustomersListActivity.onItemClick does before it starts the customer's home. */
    static ActivityController<CustomerMainActivity> start(Synced synced, String groupFlag, String description) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", synced.app, "group_flag", groupFlag);
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", synced.app, "customer_list_description", description);
        assertEquals(Boolean.TRUE, new GroupSyncTask(synced.login, "paddy_order.db").execute(groupFlag).get());
        return Robolectric.buildActivity(CustomerMainActivity.class).setup();
    }

    static CustomerMainActivity open(Synced synced, String groupFlag, String description) throws Exception {
        return start(synced, groupFlag, description).get();
    }

    @Test
    public void showsATabPerDestinationOfTheGroup() throws Exception {
        CustomerMainActivity home = open(synced, "C0001", "Bar Centrale di Bianchi Luca");

        ViewPager pager = (ViewPager) home.findViewById(R.id.customer_tabpager);
        assertEquals("Bar Centrale di Bianchi Luca", home.getTitle().toString());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Chiosco Giardini", pager.getAdapter().getPageTitle(1).toString());
        ListTabInfoComplexPref tabs = ComplexPreferences.getComplexPreferences(home, "info_tabs").getObject("list", ListTabInfoComplexPref.class);
        assertEquals("D02", tabs.tabsList.get(1).clienteIdDestinazione);
    }

    @Test
    public void theTabTurnedToIsSavedAndTheSavedOneIsShownOnResume() throws Exception {
        ActivityController<CustomerMainActivity> controller = start(synced, "C0001", "Bar Centrale");
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.customer_tabpager);

        pager.setCurrentItem(1);
        assertEquals("1", EncryptedPrefs.readEncrypted("paddy_order_prefs", synced.app, "current_tab"));
        // as the pager of another screen of this customer leaves it
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", synced.app, "current_tab", "0");
        controller.pause().resume();

        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void backWithAnOpenDocumentAsksFirst() throws Exception {
        CustomerMainActivity home = open(synced, "C0001", "Bar Centrale");
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("INSERT INTO docriga (articolo_id, cliente_id, destinazione_id, qnt) VALUES ('A1', 'C0001', 'D01', 2)");
        db.close();

        home.onBackPressed();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.warn_opened_documents_label), shadowOf(dialog).getMessage().toString());
        assertFalse(home.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backWithoutOpenDocumentsMakesTheBackupWhenDobkpIsOne() throws Exception {
        DatabaseBackup.createPaddyFolder("paddy_order");
        CustomerMainActivity home = open(synced, "C0001", "Bar Centrale");
        assertFalse(DatabaseBackup.hasInstantDb("paddy_order"));

        home.onBackPressed();

        assertTrue(DatabaseBackup.hasInstantDb("paddy_order"));
        assertTrue(home.isFinishing());
    }
}
