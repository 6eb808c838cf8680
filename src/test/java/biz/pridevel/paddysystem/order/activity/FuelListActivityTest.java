package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FuelListActivityTest extends AfterSync {


    @Test
    public void homeOpensTheFuelListWhichStopsOnItsEncryptedQuery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_fuel));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FuelListActivity.class.getName(), started.getComponent().getClassName());

        Synced.assertStopsOnEncryptedQuery(() -> Robolectric.buildActivity(FuelListActivity.class, started).setup());
    }

    private Dialog openNewCard(FuelListActivity fuel) {
        fuel.findViewById(R.id.new_card_insert_label).performClick();
        fuel.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) fuel.getFragmentManager().findFragmentByTag("fragment_new_card_dialog")).getDialog();
    }

    @Test
    public void newFuelCardIsWrittenOnTheVehicleOfTheDayStart() {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("INSERT INTO schedacarburante (agente_id, automezzo_id, data, tipo, descr, distanza) VALUES ('agente1', 'FIAT01', '2026-12-17 08:00:00', 'start', 'Fiat Ducato AB123CD', 85420)");
        db.close();
        FuelListActivity fuel = Robolectric.buildActivity(FuelListActivity.class).create().get();
        Dialog dialog = openNewCard(fuel);
        ((EditText) dialog.findViewById(R.id.km_fuel_card_edit)).setText("85500");
        ((EditText) dialog.findViewById(R.id.quantity_fuel_card_edit)).setText("40.5");
        ((EditText) dialog.findViewById(R.id.price_fuel_card_edit)).setText("72.10");

        // the insert runs, then the list reload stops on the encrypted list query
        Synced.assertStopsOnEncryptedQuery(() -> dialog.findViewById(R.id.insert_fuel_card_button).performClick());

        assertEquals("agente1|FIAT01|carburante|Carta carburante Ducato|85500|40.5|72.1", TestDb.scalar(synced.app,
                "SELECT agente_id || '|' || automezzo_id || '|' || tipo || '|' || descr || '|' || distanza || '|' || qntcarburante || '|' || importo"
                        + " FROM schedacarburante WHERE tipo <> 'start'"));
    }

    @Test
    public void newFuelCardNeedsEveryField() {
        FuelListActivity fuel = Robolectric.buildActivity(FuelListActivity.class).create().get();
        Dialog dialog = openNewCard(fuel);
        ((EditText) dialog.findViewById(R.id.km_fuel_card_edit)).setText("85500");
        ((EditText) dialog.findViewById(R.id.quantity_fuel_card_edit)).setText(" ");

        dialog.findViewById(R.id.insert_fuel_card_button).performClick();

        assertEquals(fuel.getString(R.string.empty_card_warn_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", TestDb.scalar(synced.app, "SELECT COUNT(*) FROM schedacarburante"));
    }
}
