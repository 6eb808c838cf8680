package biz.pridevel.paddysystem.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.AfterSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pay all, shown as the cash screen shows it (its host stops on an encrypted query literal as it
 * opens, see README): arguments cliente_id and destinazione_id, a host that is told on completion.
 * C0002/D01 has three open items, oldest due first: 1007 (40.00, status 0), 1006 (120.00, status
 * 1) and 1004 (532.80, status 4).
 */
@RunWith(RobolectricTestRunner.class)
public class PayAllDialogFragmentTest extends AfterSync {

    public static class Host extends Activity implements PayAllDialogFragment.OnCompleteListener {
        int completed;

        @Override
        public void onComplete() {
            completed++;
        }
    }

    private Application app;
    private Host host;
    private PayAllDialogFragment payAll;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        app = synced.app;
        new OptionsManager(app).loadOptions("paddy_order.db");
    }

    private void open() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle parms = new Bundle();
        parms.putString("cliente_id", "C0002");
        parms.putString("destinazione_id", "D01");
        payAll = new PayAllDialogFragment();
        payAll.setArguments(parms);
        payAll.show(host.getFragmentManager(), "fragment_payall_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = payAll.getDialog();
    }

    private EditText amount() {
        return (EditText) dialog.findViewById(R.id.pay_all_amount_edit);
    }

    private void save(String typed) {
        amount().setText(typed);
        dialog.findViewById(R.id.save_payall_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String paid(String partita) {
        return TestDb.scalar(app, "SELECT infopagam || ' ' || contabile FROM incasso WHERE partita = ?", partita);
    }

    /** Query 52 as the cash screen reads it: amount left open, amount collected. */
    private String totals() {
        Cursor cursor = DatabaseHelper.getInstance(app, "paddy_order.db").runQuery(52, new String[] {"C0002", "D01"});
        try {
            return cursor.getString(cursor.getColumnIndex("aperte")) + " / " + cursor.getString(cursor.getColumnIndex("contabile"));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void payAllPaysEveryOpenItemOfTheCustomer() {
        open();
        assertEquals("652.8", amount().getText().toString());

        save(amount().getText().toString());

        assertEquals("C 120", paid("1006"));
        assertEquals("C 532.8", paid("1004"));
        assertNull(paid("1007"));
        assertEquals(1, host.completed);
        assertFalse(dialog.isShowing());
        assertEquals("40.00 / 652.80", totals());
    }

    @Test
    public void expiredCheckBoxAddsTheItemsOfStatusZero() {
        open();
        ((CheckBox) dialog.findViewById(R.id.expired_payall_checkbox)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("692.8", amount().getText().toString());
    }

    @Test
    public void partialPaymentUnderPolicyCIsRecordedAsCash() {
        open();
        RadioGroup types = (RadioGroup) dialog.findViewById(R.id.payment_payall_radiogroup);
        ((RadioButton) types.getChildAt(1)).setChecked(true);

        save("600");

        assertEquals("A1 120", paid("1006"));
        assertEquals("C 480", paid("1004"));
        assertEquals("92.80 / 600.00", totals());
    }

    @Test
    public void partialPaymentUnderPolicyBIsNotRecorded() {
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("UPDATE options SET value = 'B' WHERE code = 'S0001_SETACCONTO'");
        db.close();
        new OptionsManager(app).loadOptions("paddy_order.db");
        open();

        save("600");

        assertEquals("C 120", paid("1006"));
        assertNull(paid("1004"));
        assertEquals("572.80 / 120.00", totals());
    }

    @Test
    public void emptyAmountSavesNothing() {
        open();

        save("");

        assertNull(paid("1006"));
        assertEquals(0, host.completed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLoneSignOrPointSavesNothingAndKeepsTheDialog() {
        open();

        save("-");
        save(".");

        assertNull(paid("1006"));
        assertEquals(0, host.completed);
        assertTrue(dialog.isShowing());
    }
}
