package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

/**
 * Payments, started as the summary's save and close starts it: the cart's document headers are
 * written with the chosen split (query 28's columns), then extras params = [cli, dest, split] and
 * subdescr.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends AfterSync {

    private PaymentActivity payment;

    @Before
    public void setUp() throws Exception {
        // The cheque update runs in the background; here it runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open(String split, String storedNumber) {
        open(split, storedNumber, null);
    }

    private void open(String split, String storedNumber, String storedDate) {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("INSERT INTO documento (agente_id, id, progressivo, cliente_id, destinazione_id, doctipo, movtipo, tot, totcassa, totcassapos, modpagam_id,"
                + " infopagam, stato, assnum, assdata) VALUES ('agente1', 'C0001/D01/1', '1', 'C0001', 'D01', 'DDT', '-', 122.95, 150.00, ?, 'RD', ?, 'open', ?, ?)",
                new Object[] {split.equals("no") ? "0" : "150.00", split, storedNumber, storedDate});
        db.close();
        shadowOf(synced.app).clearNextStartedActivities();
        Intent intent = new Intent(synced.app, PaymentActivity.class);
        intent.putExtra("params", new String[] {"C0001", "D01", split});
        intent.putExtra("subdescr", "Via Roma 12 - Padova");
        payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) payment.findViewById(field)).setText(text);
    }

    private void confirm() {
        payment.findViewById(R.id.confirm_payment_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String cheque() {
        return TestDb.scalar(synced.app, "SELECT assnum || ' ' || assbanca || ' ' || IFNULL(assdata, '-') FROM documento WHERE cliente_id = 'C0001'");
    }

    private void assertCreatesTheDocument(String split) {
        Intent next = shadowOf(payment).getNextStartedActivity();
        assertEquals(CreateDocumentActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[] {"C0001", "D01", split}, next.getStringArrayExtra("params"));
    }

    @Test
    public void chequeIsCompletedAndSavedThenTheDocumentIsCreated() {
        open("A1", null);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.ass1_payment_layout).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.cash_payment_layout).getVisibility());
        assertEquals("150.00", ((EditText) payment.findViewById(R.id.ass1_payment_edit)).getText().toString());

        type(R.id.ass1_number_edit, "0012345");
        type(R.id.ass1_bank_edit, "Banca Veneta");
        confirm();
        confirm(); // a second tap before the next screen covers this one

        assertEquals("0012345 Banca Veneta -", cheque());
        assertCreatesTheDocument("A1");
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void cashIsShownAndNeedsNoDetails() {
        open("C", null);
        assertEquals("150.00", ((EditText) payment.findViewById(R.id.cash_payment_edit)).getText().toString());
        assertEquals(View.GONE, payment.findViewById(R.id.ass1_payment_layout).getVisibility());

        confirm();

        assertCreatesTheDocument("C");
    }

    @Test
    public void aReturnCountsAgainstTheSales() {
        TestDb.open(synced.app).execSQL("INSERT INTO documento (agente_id, id, progressivo, cliente_id, destinazione_id, doctipo, movtipo, tot, totcassa, totcassapos,"
                + " modpagam_id, infopagam, stato) VALUES ('agente1', 'C0001/D01/2', '2', 'C0001', 'D01', 'RES', '+', 10.25, 12.50, 12.50, 'RD', 'C', 'open')");
        open("C", null);

        assertEquals("137.50", ((EditText) payment.findViewById(R.id.cash_payment_edit)).getText().toString());
    }

    @Test
    public void withNothingToPayItGoesStraightToTheDocument() {
        open("no", null);

        assertCreatesTheDocument("no");
        assertTrue(payment.isFinishing());
    }

    @Test
    public void emptyChequeNumberIsRefused() {
        open("A1", null);
        type(R.id.ass1_bank_edit, "Banca Veneta");

        confirm();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(payment.getString(R.string.warn_check_number_label), shadowOf(alert).getMessage().toString());
        assertNull(cheque());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void storedChequeNumberAndDateShownAsHintsAreKeptWhenNotRetyped() {
        open("A1", "998877", "5/3/2030");
        assertEquals("998877", ((EditText) payment.findViewById(R.id.ass1_number_edit)).getHint().toString());
        assertEquals("5/3/2030", ((EditText) payment.findViewById(R.id.ass1_date_edit)).getHint().toString());
        type(R.id.ass1_bank_edit, "Cassa Rurale");

        confirm();

        assertEquals("998877 Cassa Rurale 5/3/2030", cheque());
    }

    @Test
    public void chequeDateInThePastIsRefused() {
        open("A1", null);
        payment.findViewById(R.id.ass1_date_edit).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(payment.getString(R.string.warn_check_date_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((EditText) payment.findViewById(R.id.ass1_date_edit)).getText().toString());
    }

    @Test
    public void newNoteMenuOpensTheCustomersNote() {
        open("A1", null);

        assertTrue(shadowOf(payment).clickMenuItem(R.id.action_new_note));

        Intent note = shadowOf(payment).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("C0001", note.getStringExtra("cliente_id"));
        assertEquals("D01", note.getStringExtra("destinazione_id"));
    }
}
