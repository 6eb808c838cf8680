package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The customer edit, opened with the button of a tab of the customer's home after a sync. */
@RunWith(RobolectricTestRunner.class)
public class CustomerModifyActivityTest extends AfterSync {

    /** Presses a button of the tab of the customer's home and returns the intent it started. */
    static Intent pressOnTab(CustomerMainActivity home, int tab, int button) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.customer_tabpager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private CustomerModifyActivity open(String group, int tab) throws Exception {
        CustomerMainActivity home = CustomerMainActivityTest.open(synced, group, group);
        Intent intent = pressOnTab(home, tab, R.id.customer_modify_button);
        assertEquals(CustomerModifyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerModifyActivity.class, intent).setup().get();
    }

    private static String text(CustomerModifyActivity modify, int id) {
        return ((TextView) modify.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editLoadsChangesAndSavesTheDestination() throws Exception {
        CustomerModifyActivity modify = open("C0001", 1);
        assertEquals("Corso Garibaldi 1", text(modify, R.id.customer_modify_dest_address_edit));
        assertEquals("01/01/1970", text(modify, R.id.customer_modify_ref_born_date_label));

        ((EditText) modify.findViewById(R.id.customer_modify_dest_phone_edit)).setText("049 1111111");
        ((EditText) modify.findViewById(R.id.customer_modify_ref_note_edit)).setText("Solo mattina");
        assertTrue(shadowOf(modify).clickMenuItem(R.id.menu_save_customer_modify_form));
        confirm();

        assertTrue(modify.isFinishing());
        assertEquals("049 1111111", TestDb.scalar(synced.app, "SELECT tel FROM destinazione WHERE cliente_id = 'C0001' AND destinazione_id = 'D02'"));
        assertEquals("Solo mattina", TestDb.scalar(synced.app, "SELECT note FROM destinazione WHERE cliente_id = 'C0001' AND destinazione_id = 'D02'"));
        assertEquals("0", TestDb.scalar(synced.app, "SELECT syncstate FROM destinazione WHERE cliente_id = 'C0001' AND destinazione_id = 'D02'"));
        assertEquals("049 8751234", TestDb.scalar(synced.app, "SELECT tel FROM destinazione WHERE cliente_id = 'C0001' AND destinazione_id = 'D01'"));
    }

    @Test
    public void onlyTheCompanyFieldsStoredAsNdOpenAndEmptyOnesAreSavedAsNd() throws Exception {
        CustomerModifyActivity modify = open("C0002", 0);

        assertTrue(modify.findViewById(R.id.customer_modify_piva_edit).isEnabled());
        assertFalse(modify.findViewById(R.id.customer_modify_ragso_edit).isEnabled());
        assertTrue(modify.findViewById(R.id.customer_modify_dest_phone_edit).isEnabled());

        ((EditText) modify.findViewById(R.id.customer_modify_codfisc_edit)).setText("");
        ((EditText) modify.findViewById(R.id.customer_modify_dest_web_edit)).setText("ND");
        assertTrue(shadowOf(modify).clickMenuItem(R.id.menu_save_customer_modify_form));
        confirm();

        assertEquals("nd", TestDb.scalar(synced.app, "SELECT cf FROM destinazione WHERE cliente_id = 'C0002'"));
        assertEquals("", TestDb.scalar(synced.app, "SELECT web FROM destinazione WHERE cliente_id = 'C0002'"));
    }

    private void pickBirthDate(CustomerModifyActivity modify, int year, int month, int day) {
        modify.findViewById(R.id.customer_modify_ref_born_date_label).performClick();
        modify.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) modify.getFragmentManager().findFragmentByTag("fragment_date_picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFutureBirthDateIsRefusedAPastOneIsTaken() throws Exception {
        CustomerModifyActivity modify = open("C0001", 0);

        pickBirthDate(modify, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(modify.getString(R.string.customer_modify_date_warn_label), shadowOf(warning).getMessage().toString());
        assertEquals("", text(modify, R.id.customer_modify_ref_born_date_label));

        warning.dismiss();
        pickBirthDate(modify, 1980, 2, 7);
        assertEquals("07/03/1980", text(modify, R.id.customer_modify_ref_born_date_label));
    }

    @Test
    public void missingPrivacyOpensTheSignatureAndIsRefreshedWhenItCloses() throws Exception {
        CustomerModifyActivity modify = open("C0001", 1);
        TextView privacy = (TextView) modify.findViewById(R.id.customer_modify_privacy_label);
        assertEquals(modify.getString(R.string.customer_modify_privacy_missing_label), privacy.getText().toString());

        privacy.performClick();
        modify.getFragmentManager().executePendingTransactions();
        assertNotNull(modify.getFragmentManager().findFragmentByTag("fragment_dialog_sign"));

        TestDb.open(synced.app).execSQL("UPDATE destinazione SET privacy = '20261217' WHERE cliente_id = 'C0001' AND destinazione_id = 'D02'");
        modify.onModuleSignClosed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(modify.getString(R.string.customer_modify_privacy_label), privacy.getText().toString());
    }
}
