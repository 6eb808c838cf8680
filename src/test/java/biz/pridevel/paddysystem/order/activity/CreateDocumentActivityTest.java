package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CreateDocumentActivityTest extends AfterSync {

    @Before
    public void setUp() throws Exception {
        CustomerMainActivityTest.open(synced, "C0001", "Bar Centrale di Bianchi Luca");
        Documents.addToCart(synced.app, "D01", "A001", "B2611", "24", "2.50", "60.00", "10", "A1");
        Documents.addToCart(synced.app, "D01", "A003", "nd", "12", "0.35", "4.20", "22", "A2");
    }

    /** Started as the summary starts it, with the preview built for the customer. */
    private CreateDocumentActivity open() throws Exception {
        Intent intent = new Intent(synced.app, CreateDocumentActivity.class)
                .putExtra("params", new String[] {"C0001", "D01", "no"});
        CreateDocumentActivity screen = Robolectric.buildActivity(CreateDocumentActivity.class, intent).setup().get();
        ShadowWebView preview = shadowOf((WebView) screen.findViewById(R.id.document_webview));
        for (int i = 0; i < 200 && preview.getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return screen;
    }

    private static void sign(CreateDocumentActivity screen) {
        View pad = ((ViewGroup) screen.findViewById(R.id.signature_layout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    @Test
    public void signedDocumentIsSavedAndPrinted() throws Exception {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("INSERT INTO documento (agente_id, id, progressivo, cliente_id, destinazione_id, doctipo, intercode, stato)"
                + " VALUES ('agente1', '1', '12', 'C0001', 'D01', 'DDT', 'A1', 'open')");
        db.close();
        CreateDocumentActivity screen = open();
        String html = shadowOf((WebView) screen.findViewById(R.id.document_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Cliente: Bar Centrale di Bianchi Luca"));
        assertTrue(html.contains("Biscotti al burro 500"));
        assertTrue(html.contains("Dolciaria Veneta spa"));
        assertTrue(html.contains("Bevande del Nord srl"));
        assertTrue(html.contains("Documento di trasporto n. 12 del " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        sign(screen);

        screen.findViewById(R.id.create_document_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.confirm_document_label), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0", TestDb.scalar(synced.app, "SELECT COUNT(*) FROM docriga WHERE syncstate IS NULL"));
        assertEquals("2", TestDb.scalar(synced.app, "SELECT COUNT(*) FROM docriga r JOIN movimento m ON m.transactionid = r.transactionid WHERE r.syncstate = 0"));
        assertEquals("1", TestDb.scalar(synced.app, "SELECT COUNT(*) FROM documento o JOIN movimento m ON m.transactionid = o.transactionid WHERE o.syncstate = 0"));
        String saved = "FROM movimento WHERE transactionid IN (SELECT transactionid FROM docriga WHERE cliente_id = 'C0001')";
        String content = TestDb.scalar(synced.app, "SELECT content " + saved + " AND agente_id = 'agente1'");
        JsonObject document = JsonParser.parseString(content).getAsJsonObject();
        assertTrue(document.getAsJsonArray("rows").size() > 10);
        byte[] png = Base64.decode(TestDb.scalar(synced.app, "SELECT sign " + saved), Base64.NO_WRAP);
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(screen.findViewById(R.id.signature_layout).getWidth(), signature.getWidth());

        Intent print = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrintDocumentActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(content, print.getStringExtra("jsonDoc"));
        assertEquals("2", print.getStringExtra("movements_activity"));
        assertEquals("C0001", print.getStringExtra("cliente_id"));
        assertNotNull(print.getStringExtra("sign"));
    }

    @Test
    public void quickSaveReturnsToTheCustomerHome() throws Exception {
        EncryptedPrefs.saveEncrypted("PaddySystemOpt", synced.app, "C1002_QUICKSAVE", "1");
        CreateDocumentActivity screen = open();
        sign(screen);

        screen.findViewById(R.id.create_document_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(screen.isFinishing());
        assertEquals("1", TestDb.scalar(synced.app, "SELECT COUNT(*) FROM movimento WHERE content IS NOT NULL"
                + " AND transactionid IN (SELECT transactionid FROM docriga WHERE cliente_id = 'C0001')"));
    }

    @Test
    public void reportLayoutPrintsQuantitiesWithoutPrices() throws Exception {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("UPDATE destinazione SET printlayout = '{\"layout\":\"report\",\"titolo\":\"Riepilogo ordine\"}' WHERE cliente_id = 'C0001'");
        db.close();

        String html = shadowOf((WebView) open().findViewById(R.id.document_webview)).getLastLoadDataWithBaseURL().data;

        assertTrue(html.contains("Riepilogo ordine"));
        assertTrue(html.contains("Biscotti al burro 500"));
        assertFalse(html.contains("Imponibile"));
    }
}
