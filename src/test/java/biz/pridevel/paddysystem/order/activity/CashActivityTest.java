package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.docbuilder.DocBuilder;
import biz.pridevel.paddysystem.docbuilder.DocFullObj;
import biz.pridevel.paddysystem.order.R;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The cash screen, opened from the customer's home. As it opens it creates its list loader, whose
 * encrypted query literal does not decode under this package: the screen stops there (README).
 */
@RunWith(RobolectricTestRunner.class)
public class CashActivityTest extends AfterSync {

    /** Clicks the home's cash button and opens what it starts, as far as its code goes. */
    private CashActivity openFromHome(String groupFlag, String description) throws Exception {
        CustomerMainActivity home = CustomerMainActivityTest.open(synced, groupFlag, description);
        home.findViewById(R.id.cash_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D01", intent.getStringExtra("destinazione_id"));
        ActivityController<CashActivity> controller = Robolectric.buildActivity(CashActivity.class, intent);
        Synced.assertStopsOnEncryptedQuery(controller::setup);
        // The totals were posted before the list loader was created.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void cashButtonOpensTheCustomersTotalsThenStopsOnTheListQuery() throws Exception {
        CashActivity cash = openFromHome("C0002", "Alimentari Verdi snc");

        assertEquals("Via Po 40 - Padova\nChiuso il lunedì", ((TextView) cash.findViewById(R.id.cash_customer_info_label)).getText().toString());
        assertEquals("692.80", ((TextView) cash.findViewById(R.id.cash_topay_total_label)).getHint().toString());
        assertEquals("0.00", ((TextView) cash.findViewById(R.id.cash_accounting_label)).getHint().toString());
    }

    @Test
    public void withNothingDueTheScreenSaysSoAndCloses() throws Exception {
        CashActivity cash = openFromHome("C0004", "Pasticceria Dolce Vita");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cash.getString(R.string.cash_check_label), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cash.isFinishing());
    }

    /** The collections statement that the screen's print menu hands to the print dialog. */
    @Test
    public void printedStatementListsTheOpenItemsOldestDueFirst() {
        Cursor print = DatabaseHelper.getInstance(synced.app, "paddy_order.db").printSchedule("C0002", "D01");
        String json = print.getString(print.getColumnIndex("jsonDoc"));
        print.close();

        String label = DocBuilder.getZebraDoc(new Gson().fromJson(json, DocFullObj.class), 198, 1.5f, 0.8f, 3.0f);
        assertTrue(label, label.contains("SCADENZARIO"));
        assertTrue(label, label.indexOf("\r\n98\r\n") < label.indexOf("\r\n121\r\n") && label.indexOf("\r\n121\r\n") < label.indexOf("\r\n160\r\n"));
        assertTrue(label, label.matches("(?s).*\r\n692[.,]80\r\n.*"));
        assertEquals(0, DatabaseHelper.getInstance(synced.app, "paddy_order.db").printSchedule("C0004", "D01").getCount());
    }
}
