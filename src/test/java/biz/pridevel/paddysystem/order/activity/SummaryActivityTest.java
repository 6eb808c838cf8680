package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.SummaryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The summary, opened from the customer's home after a sync with a cart written as the item screen writes it. */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest extends AfterSync {

    /** A cart line of Bar Centrale's D01 as the item screen writes it: a sale (DDT) or a return (RES). */
    private static String line(String item, String movtipo, String tot, int iva, int rivalsa) {
        boolean sale = movtipo.equals("-");
        return "INSERT INTO docriga (articolo_id, doctipo, sezionale, causale, movtipo, movcassa, movmaga, cliente_id, destinazione_id,"
                + " qnt, tot, iva, rivalsa, modpagam_id, infopagam, intercode, vincolo_id, stato) VALUES ('" + item + "', '"
                + (sale ? "DDT', 'A', 'V01'" : "RES', 'R', 'R01'") + ", '" + movtipo + "', '1', '1', 'C0001', 'D01', 1, " + tot + ", "
                + iva + ", " + rivalsa + ", 'RD', 'C', 'A1', 'nd', 'open')";
    }

    /**
     * Opens the customer's home (which empties the group's cart), writes the cart, then opens the
     * summary with the home's button; its first tab stops on its encrypted list query.
     */
    private SummaryActivity openSummary(String... cart) throws Exception {
        CustomerMainActivity home = CustomerMainActivityTest.open(synced, "C0001", "Bar Centrale di Bianchi Luca");
        SQLiteDatabase db = TestDb.open(synced.app);
        for (String statement : cart) {
            db.execSQL(statement);
        }
        db.close();
        home.findViewById(R.id.summary_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), started.getComponent().getClassName());
        final ActivityController<SummaryActivity> summary = Robolectric.buildActivity(SummaryActivity.class, started);
        Synced.assertStopsOnEncryptedQuery(summary::setup);
        return summary.get();
    }

    /** A text of the page of Bar Centrale's destination D01. */
    private static String text(SummaryActivity summary, int id) {
        for (Fragment page : summary.getSupportFragmentManager().getFragments()) {
            if (page instanceof SummaryFragment && "D01".equals(page.getArguments().getString("destinazione_id"))) {
                return ((TextView) page.getView().findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError("no page for D01");
    }

    @Test
    public void opensFromTheCustomerHomeWithAPagePerDestinationAndTheCartTotals() throws Exception {
        SummaryActivity summary = openSummary(line("A001", "-", "100.00", 22, 4), line("A003", "-", "50.00", 10, 0),
                line("A002", "+", "20.00", 22, 0),
                "INSERT INTO incasso (partita, anno, datascad, cliente_id, destinazione_id, infopagam, importo, contabile)"
                + " VALUES ('P9', '2026', '20261201', 'C0001', 'D01', 'C', 80, 80)");

        assertEquals("Bar Centrale di Bianchi Luca", summary.getTitle().toString());
        assertEquals(2, ((ViewPager) summary.findViewById(R.id.summary_tabpager)).getAdapter().getCount());
        // sales 100 at 22% plus 4% surcharge, 50 at 10%; a return of 20 at 22%; 80 collected
        assertEquals("181.00", text(summary, R.id.total_topay_out));
        assertEquals("24.40", text(summary, R.id.total_topay_in));
        assertEquals("80.00", text(summary, R.id.total_topay_schedule));
        assertEquals("236.60", text(summary, R.id.total_topay_balance));
    }

    @Test
    public void withPricesHiddenOnlyTheCollectionsCount() throws Exception {
        SummaryActivity summary = openSummary(line("A001", "-", "100.00", 22, 0),
                "UPDATE doctipo SET viewprezzi = 0 WHERE doctipo = 'DDT'");

        assertEquals("0", text(summary, R.id.total_topay_out));
        assertEquals("0.00", text(summary, R.id.total_topay_balance));
    }
}
