package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ModifyDocumentActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestDb.resetHelper();
        app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app, "paddy_order.db").createDatabase("paddy_order_prefs");
        Documents.addToCart(app, "D01", "A002", "P2610", "6", "8.90", "53.40", "10", "A1");
        Documents.addToCart(app, "D01", "A003", "nd", "12", "0.35", "4.20", "22", "A2");
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("UPDATE docriga SET doctipo = 'ORD', causale = 'O01', dataconsegna = '20261218'");
        db.close();
    }

    /** Started as a tap on a document header of the summary starts it. */
    private ModifyDocumentActivity open(String company, String deliveryTerms) {
        Intent intent = new Intent(app, ModifyDocumentActivity.class).putExtra("modType", "-")
                .putExtra("cliente_id", "C0001").putExtra("destinazione_id", "D01").putExtra("doctipo", "ORD")
                .putExtra("causale", "O01").putExtra("modpagam_id", "RD").putExtra("intercode", company)
                .putExtra("vincolo_id", "0").putExtra("gconsegna", deliveryTerms);
        return Robolectric.buildActivity(ModifyDocumentActivity.class, intent).setup().get();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(ModifyDocumentActivity screen, int daysFromToday) {
        screen.findViewById(R.id.set_data_modify_document_button).performClick();
        confirm();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("fragment_date_picker")).getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String deliveryDate(String company) {
        return TestDb.scalar(app, "SELECT dataconsegna FROM docriga WHERE intercode = ?", company);
    }

    @Test
    public void deliveryDateMovesToALaterDay() {
        ModifyDocumentActivity screen = open("A1", "1");

        pickDate(screen, 3);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(day.getTime()), deliveryDate("A1"));
        assertEquals("20261218", deliveryDate("A2"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pastDeliveryDateIsRefused() {
        ModifyDocumentActivity screen = open("A1", "1");

        pickDate(screen, -1);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.lot_date_warn_label), shadowOf(alert).getMessage().toString());
        assertEquals("20261218", deliveryDate("A1"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void documentIsDeleted() {
        ModifyDocumentActivity screen = open("A2", "0");
        assertEquals(View.GONE, screen.findViewById(R.id.set_data_modify_document_button).getVisibility());

        screen.findViewById(R.id.delete_modify_document_button).performClick();
        confirm();

        assertEquals("0", TestDb.scalar(app, "SELECT COUNT(*) FROM docriga WHERE intercode = 'A2'"));
        assertEquals("1", TestDb.scalar(app, "SELECT COUNT(*) FROM docriga WHERE intercode = 'A1'"));
        assertTrue(screen.isFinishing());
    }
}
