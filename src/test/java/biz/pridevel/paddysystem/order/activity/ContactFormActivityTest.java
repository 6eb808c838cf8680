package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The contact form, and the save it runs (raw script contact_save). */
@RunWith(RobolectricTestRunner.class)
public class ContactFormActivityTest {

    private Application app;
    private DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        TestDb.resetHelper();
        app = RuntimeEnvironment.getApplication();
        database = DatabaseHelper.getInstance(app, "paddy_order.db");
        database.createDatabase("paddy_order_prefs");
        SQLiteDatabase db = TestDb.open(app);
        db.execSQL("INSERT INTO useraccount (userid) VALUES ('agente1')");
        db.execSQL("INSERT INTO contatto (id, stato, nome, categoria, tipo, indirizzo, cap, citta, prov, email, web, telefono, cellulare,"
                + " esito, esitoinfo, appresoda, appresodanote, noteagente, lat, lon, htmlfull, utente, syncstate)"
                + " VALUES ('K002', 'E', 'Hotel Belvedere', 'HOT', 'CON', 'Viale delle Terme 30', '35031', 'Abano Terme', 'PD', '', '', '049 8123456', '',"
                + " 'RIC', 'Richiamare', 'WEB', '', '', '45.3585', '11.7901', '', 'agente2', 1)");
        db.execSQL("INSERT INTO contattolista (lista, value, descr, ordine) VALUES ('contatto_categoria', 'BAR', 'Bar', 1), ('contatto_categoria', 'HOT', 'Hotel', 2)");
        db.close();
    }

    private boolean save(String id, String name, String note, String saveHistory) {
        return database.saveContact(id, "E", name, "HOT", "CON", "Viale delle Terme 30", "35031", "Abano Terme", "PD", "", "", "049 8123456", "",
                "APP", "Appuntamento", "WEB", "", note, "45.3585", "11.7901", saveHistory);
    }

    @Test
    public void formShowsTheContactAndStopsAtItsEncryptedHistoryQuery() {
        Intent intent = new Intent(app, ContactFormActivity.class).putExtra("id", "K002");
        ActivityController<ContactFormActivity> controller = Robolectric.buildActivity(ContactFormActivity.class, intent).create();

        Synced.assertStopsOnEncryptedQuery(controller::start);

        ContactFormActivity form = controller.get();
        assertEquals("Hotel Belvedere", ((EditText) form.findViewById(R.id.contact_name_edit)).getText().toString());
        assertEquals("049 8123456", ((EditText) form.findViewById(R.id.contact_phone_edit)).getText().toString());
        assertEquals(1, ((android.widget.Spinner) form.findViewById(R.id.contact_category_spinner)).getSelectedItemPosition());
    }

    @Test
    public void savingTheNewContactTemplateMakesAContactOfItsOwnWithItsHistory() {
        assertTrue(save("new", "Bar Nuovo", "", "1"));

        String id = TestDb.scalar(app, "SELECT id FROM contatto WHERE nome = 'Bar Nuovo'");
        assertTrue(id.startsWith("N"));
        assertEquals("E|agente1|0", TestDb.scalar(app, "SELECT stato || '|' || utente || '|' || syncstate FROM contatto WHERE id = ?", id));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "|APP|Appuntamento",
                TestDb.scalar(app, "SELECT esitodata || '|' || esito || '|' || esitoinfo FROM contattostorico WHERE contatto_id = ?", id));
        assertEquals("|-1", TestDb.scalar(app, "SELECT nome || '|' || syncstate FROM contatto WHERE id = 'new'"));
    }

    @Test
    public void savingAContactKeepsItsIdAndAddsHistoryOnlyWhenAsked() {
        assertTrue(save("K002", "Hotel Belvedere", "Chiedere dell'economo", "0"));
        assertEquals("Chiedere dell'economo|APP|0|agente2", TestDb.scalar(app,
                "SELECT noteagente || '|' || esito || '|' || syncstate || '|' || utente FROM contatto WHERE id = 'K002'"));
        assertEquals("0", TestDb.scalar(app, "SELECT COUNT(*) FROM contattostorico"));

        assertTrue(save("K002", "Hotel Belvedere", "", "1"));
        assertEquals("1", TestDb.scalar(app, "SELECT COUNT(*) FROM contattostorico WHERE contatto_id = 'K002'"));
    }

    @Test
    public void aMissingValueSavesNothing() {
        assertFalse(save("K002", null, "", "1"));

        assertEquals("Hotel Belvedere|RIC", TestDb.scalar(app, "SELECT nome || '|' || esito FROM contatto WHERE id = 'K002'"));
        assertEquals("0", TestDb.scalar(app, "SELECT COUNT(*) FROM contattostorico"));
    }
}
