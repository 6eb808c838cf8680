package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.adapter.WarehouseListAdapter;
import biz.pridevel.paddysystem.order.fragment.WarehouseFragment;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The warehouse from the home screen. Its lists stop on their encrypted queries; the stock edit
 * dialog is opened as a row tap opens it, with the bundle WarehouseFragment builds from the row.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseListActivityTest extends AfterSync {


    private static void setOption(Synced synced, String code, String value) {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("UPDATE options SET value = ? WHERE code = ?", new Object[] {value, code});
        db.close();
    }

    private Intent openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_warehouse));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeOpensTheWarehouseWhichStopsOnItsEncryptedListQuery() {
        Intent started = openFromHome();
        assertEquals(WarehouseListActivity.class.getName(), started.getComponent().getClassName());

        Synced.assertStopsOnEncryptedQuery(() -> Robolectric.buildActivity(WarehouseListActivity.class, started).setup());
    }

    /** The warehouse started up to its list, and a tap on a stock row in the given view. */
    private WarehouseListActivity tapRow(int view, String agent, String article, String lot) {
        ActivityController<WarehouseListActivity> controller = Robolectric.buildActivity(WarehouseListActivity.class, openFromHome()).create();
        // the fragment selects its default view as it is created, which runs that view's query
        Synced.assertStopsOnEncryptedQuery(controller::start);
        WarehouseListActivity warehouse = controller.get();
        WarehouseFragment fragment = (WarehouseFragment) warehouse.getSupportFragmentManager().findFragmentById(R.id.warehouse_fragment);
        if (view != 0) {
            Synced.assertStopsOnEncryptedQuery(() -> fragment.onNavigationItemSelected(view, view));
        }
        // the row as the list shows it (the list's own query does not decode here)
        SQLiteDatabase db = TestDb.open(synced.app);
        Cursor row = db.rawQuery("SELECT 1 AS _id, a.descr AS title, a.subdescr AS subtitle, m.giacstart, m.giac, m.articolo_id, a.pzxct, a.umxpz,"
                + " m.lotto, m.lottomod, m.lottodascamod, m.giacmod, m.giacstartmod, a.glotto, a.umisu"
                + " FROM magazzino m JOIN articolo a ON a.articolo_id = m.articolo_id WHERE m.agente_id = ? AND m.articolo_id = ? AND m.lotto = ?",
                new String[] {agent, article, lot});
        ((WarehouseListAdapter) fragment.getListAdapter()).swapCursor(row);
        ListView list = fragment.getListView();
        list.performItemClick(null, 0, 1);
        warehouse.getFragmentManager().executePendingTransactions();
        return warehouse;
    }

    private static Dialog editDialog(WarehouseListActivity warehouse) {
        DialogFragment edit = (DialogFragment) warehouse.getFragmentManager().findFragmentByTag("fragment_warehouse_modify_dialog");
        return edit == null ? null : edit.getDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stock(String agent, String article, String lot) {
        return TestDb.scalar(synced.app, "SELECT lottomod || '|' || lottodascamod || '|' || giacmod FROM magazzino"
                + " WHERE agente_id = ? AND articolo_id = ? AND lotto = ?", agent, article, lot);
    }

    @Test
    public void stockOfALotIsChangedThroughItsCartons() {
        Dialog dialog = editDialog(tapRow(0, "agente1", "A001", "B2611"));
        EditText quantity = (EditText) dialog.findViewById(R.id.quantity_modify_edit);
        assertEquals("48", quantity.getText().toString());
        assertEquals("4.0", ((EditText) dialog.findViewById(R.id.pzxct_modify_edit)).getText().toString());

        ((EditText) dialog.findViewById(R.id.pzxct_modify_edit)).setText("2.5");
        assertEquals("30.0", quantity.getText().toString());

        // the save is written, then the list reload stops on its encrypted query
        Synced.assertStopsOnEncryptedQuery(() -> dialog.findViewById(R.id.save_modify_button).performClick());
        assertEquals("B2611|2027.05.31|30", stock("agente1", "A001", "B2611"));
    }

    @Test
    public void aZeroUnitsPerPieceCountsAsOne() {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("UPDATE articolo SET umxpz = '0' WHERE articolo_id = 'A001'");
        db.close();
        Dialog dialog = editDialog(tapRow(0, "agente1", "A001", "B2611"));
        assertEquals("4.0", ((EditText) dialog.findViewById(R.id.pzxct_modify_edit)).getText().toString());

        ((EditText) dialog.findViewById(R.id.pzxct_modify_edit)).setText("2.5");

        assertEquals("30.0", ((EditText) dialog.findViewById(R.id.quantity_modify_edit)).getText().toString());
    }

    @Test
    public void newLotIsStockedWithItsExpiry() {
        Dialog dialog = editDialog(tapRow(1, "agente1", "A001", "B2611"));
        dialog.findViewById(R.id.new_lot_modify_button).performClick();
        ((EditText) dialog.findViewById(R.id.lot_modify_edit)).setText("B2701");
        ((EditText) dialog.findViewById(R.id.quantity_modify_edit)).setText("12");

        // GESTMAGA_MOD_DASCA = 1: no lot without its expiry
        dialog.findViewById(R.id.save_modify_button).performClick();
        assertEquals(dialog.getContext().getString(R.string.expire_lot_modify_warehouse_warn_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        WarehouseListActivity warehouse = (WarehouseListActivity) dialog.getOwnerActivity();
        dialog.findViewById(R.id.expire_modify_edit).performClick();
        warehouse.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) warehouse.getFragmentManager().findFragmentByTag("fragment_date_picker")).getDialog();
        picker.updateDate(2027, 6, 31);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("31/07/27", ((EditText) dialog.findViewById(R.id.expire_modify_edit)).getText().toString());

        Synced.assertStopsOnEncryptedQuery(() -> dialog.findViewById(R.id.save_modify_button).performClick());
        assertEquals("B2701|2027.07.31|12", stock("agente1", "A001", "B2701"));
        assertEquals("B2611|2027.05.31|48", stock("agente1", "A001", "B2611"));
    }

    @Test
    public void newLotThatIsAlreadyStockedIsOverwrittenOnlyWhenConfirmed() {
        setOption(synced, "GESTMAGA_MOD_DASCA", "0");
        Dialog dialog = editDialog(tapRow(0, "agente1", "A001", "B2611"));
        dialog.findViewById(R.id.new_lot_modify_button).performClick();
        ((EditText) dialog.findViewById(R.id.lot_modify_edit)).setText("B2612");
        ((EditText) dialog.findViewById(R.id.quantity_modify_edit)).setText("5");

        dialog.findViewById(R.id.save_modify_button).performClick();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dialog.getContext().getString(R.string.overwrite_lot_modify_warehouse_warn_label), shadowOf(ask).getMessage().toString());
        assertEquals("B2612|2027.06.30|24", stock("agente1", "A001", "B2612"));
        Synced.assertStopsOnEncryptedQuery(() -> answer(ask, DialogInterface.BUTTON_POSITIVE));
        assertEquals("B2612|nd|5", stock("agente1", "A001", "B2612"));
    }

    @Test
    public void presaleIsChangedWithoutAgent() {
        Dialog dialog = editDialog(tapRow(2, "", "A003", "nd"));
        assertEquals(dialog.getContext().getString(R.string.presale_modify_warehouse_title_label),
                ((android.widget.TextView) dialog.findViewById(R.id.title_modify_label)).getText().toString());
        ((EditText) dialog.findViewById(R.id.quantity_modify_edit)).setText("30");

        Synced.assertStopsOnEncryptedQuery(() -> dialog.findViewById(R.id.save_modify_button).performClick());
        assertEquals("nd|nd|30", stock("", "A003", "nd"));
        assertEquals("nd|nd|120", stock("agente1", "A003", "nd"));
    }

    @Test
    public void stockIsNotEditableDuringTheWorkingDay() {
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", synced.app, "start_stop_state", "start");

        WarehouseListActivity warehouse = tapRow(0, "agente1", "A005", "nd");

        assertNull(editDialog(warehouse));
        assertEquals(warehouse.getString(R.string.end_check_warehouse_warn_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void stockEditAsksTheOptionsPassword() {
        setOption(synced, "GESTMAGA_MOD", "magazzino7");
        WarehouseListActivity warehouse = tapRow(0, "agente1", "A005", "nd");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = (EditText) shadowOf(ask).getView();

        password.setText("sbagliata");
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(warehouse.getString(R.string.wrong_password_warehouse_warn_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(editDialog(warehouse));

        password.setText(" magazzino7 ");
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        warehouse.getFragmentManager().executePendingTransactions();
        assertEquals("10", ((EditText) editDialog(warehouse).findViewById(R.id.quantity_modify_edit)).getText().toString());
    }
}
