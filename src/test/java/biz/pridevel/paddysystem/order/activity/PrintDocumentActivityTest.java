package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.docbuilder.DocBuilder;
import biz.pridevel.paddysystem.docbuilder.DocFullObj;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PrintDocumentActivityTest {

    static final String PRINTER = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder printers = new TemporaryFolder();

    private Locale locale;
    private Synced synced;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        System.setProperty("zebra.dir", printers.getRoot().getPath());
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        if (synced != null) {
            synced.stop();
        }
    }

    /** The phone's Bluetooth on, with the Zebra printer ZQ520 paired. */
    static void pairPrinter(Synced synced) {
        shadowOf(synced.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("ZQ520");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** Runs the main looper while the print screen's worker threads go on, until done holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * After a sync, a sale of two A001 in Bar Centrale's cart (as the item screen writes its line), its
     * document built as CreateDocumentActivity builds it, and the print screen started as it starts it.
     */
    private PrintDocumentActivity printScreen(String sign, boolean logo) throws Exception {
        synced = Synced.agent();
        if (logo) {
            try (FileOutputStream out = new FileOutputStream(new File(synced.app.getFilesDir(), "logo.jpg"))) {
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        pairPrinter(synced);
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("INSERT INTO docriga (articolo_id, doctipo, sezionale, causale, movtipo, movcassa, movmaga, cliente_id, destinazione_id,"
                + " qnt, prezzo, tot, iva, umisu, modpagam_id, infopagam, intercode, vincolo_id, stato)"
                + " VALUES ('A001', 'DDT', 'A', 'V01', '-', '1', '1', 'C0001', 'D01', 2, 2.5, 5, 10, 'PZ', 'RD', 'C', 'A1', 'nd', 'open')");
        db.close();
        DatabaseHelper database = DatabaseHelper.getInstance(synced.app, "paddy_order.db");
        String layout = TestDb.scalar(synced.app, "SELECT printlayout FROM destinazione WHERE cliente_id = 'C0001' AND destinazione_id = 'D01'");
        database.executePreHtmlScript("C0001", "D01", "A1", layout);
        Cursor html = database.queryHtml("C0001", "D01", "A1", layout);
        Intent intent = new Intent(synced.app, PrintDocumentActivity.class)
                .putExtra("jsonDoc", "{\"rows\":[ " + html.getString(html.getColumnIndex("jsonDoc")) + "]}")
                .putExtra("sign", sign).putExtra("movements_activity", "2")
                .putExtra("cliente_id", "C0001").putExtra("destinazione_id", "D01");
        html.close();
        final PrintDocumentActivity screen = Robolectric.buildActivity(PrintDocumentActivity.class, intent).setup().get();
        runUntil(() -> shadowOf((WebView) screen.findViewById(R.id.print_document_webview)).getLastLoadDataWithBaseURL() != null);
        return screen;
    }

    private static File received() {
        return new File(new File(System.getProperty("zebra.dir"), PRINTER.replace(':', '-')), "received.prn");
    }

    @Test
    public void printsTheDocumentAndItsSignatureOnTheChosenPrinter() throws Exception {
        Bitmap signature = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        PrintDocumentActivity screen = printScreen(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), false);
        // as the settings screen saves the chosen printer
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", screen, "printer_name", "ZQ520");
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", screen, "printer_address", PRINTER);
        // a paired device whose name is not known is listed first and passed over
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:77")));
        bonded.addAll(adapter.getBondedDevices());
        shadowOf(adapter).setBondedDevices(bonded);

        screen.findViewById(R.id.print_document_button).performClick();
        runUntil(() -> received().exists());

        String jsonDoc = screen.getIntent().getStringExtra("jsonDoc");
        String label = new String(Files.readAllBytes(received().toPath()), StandardCharsets.UTF_8);
        assertEquals(DocBuilder.getZebraDoc(new Gson().fromJson(jsonDoc, DocFullObj.class), 198, 1.5f, 0.8f, 3.0f), label);
        assertTrue(label, label.contains("Biscotti al burro"));
        assertTrue(new File(received().getParentFile(), "SIGN.PCX").exists());
    }

    @Test
    public void theLogoIsStoredOnThePrinterOnceUntilALoginAsksForItAgain() throws Exception {
        final PrintDocumentActivity screen = printScreen(null, true);
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", screen, "printer_name", "ZQ520");
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", screen, "printer_address", PRINTER);
        // the login after the sync asked for the logo to be stored again
        assertEquals("true", EncryptedPrefs.readEncrypted("paddy_order_prefs", screen, "logo_reset"));
        File stored = new File(received().getParentFile(), "LOGO.PCX");

        screen.findViewById(R.id.print_document_button).performClick();
        runUntil(() -> received().exists() && screen.findViewById(R.id.print_document_button).isEnabled());
        assertTrue(stored.exists());
        assertEquals("false", EncryptedPrefs.readEncrypted("paddy_order_prefs", screen, "logo_reset"));
        stored.setLastModified(1000000000000L);
        screen.findViewById(R.id.print_document_button).performClick();
        runUntil(() -> new String(readReceived(), StandardCharsets.UTF_8).split("JOURNAL").length == 3
                && screen.findViewById(R.id.print_document_button).isEnabled());

        assertEquals(1000000000000L, stored.lastModified());
    }

    private static byte[] readReceived() {
        try {
            return Files.readAllBytes(received().toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    @Test
    public void withNoPrinterChosenItSaysSo() throws Exception {
        PrintDocumentActivity screen = printScreen(null, false);

        screen.findViewById(R.id.print_document_button).performClick();

        assertEquals(screen.getString(R.string.no_printer_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anUnreachablePrinterShowsTheConnectionWarningAndGetsNothing() throws Exception {
        final PrintDocumentActivity screen = printScreen(null, false);
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", screen, "printer_name", "ZQ520");
        EncryptedPrefs.saveEncrypted("paddy_order_prefs", screen, "printer_address", "00:11:22:33:44:66");

        screen.findViewById(R.id.print_document_button).performClick();

        final String warning = screen.getString(R.string.warn_connection_print_label);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && warning.equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        runUntil(() -> screen.findViewById(R.id.print_document_button).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, printers.getRoot().list().length);
    }

    private static String cpcl(String json) {
        // As PrinterTask calls it: 198 dpi, 1.5 mm a character, 0.8 mm padding, 3 mm margin.
        return DocBuilder.getZebraDoc(new Gson().fromJson(json, DocFullObj.class), 198, 1.5f, 0.8f, 3.0f);
    }

    @Test
    public void cpclPlacesCellsByCharacterWidthAndUnderlinesTheRow() {
        String label = cpcl("{\"rows\":[{\"mm\":3,\"ln\":2,\"cs\":[{\"c\":20,\"t\":\"Hello\"},"
                + "{\"c\":10,\"al\":\"R\",\"t\":\"12.5\",\"f\":\"0.00\"}]}]}");

        assertEquals("! 0 198.0 198.0 99.77953 1\r\nENCODING UTF-8\r\nON-FEED REPRINT\r\nJOURNAL\r\n"
                + "T 7 0 23.385828 0.0\r\nHello\r\n"
                + "T 7 0 307.47247 0.0\r\n12.50\r\n"
                + "PATTERN 100 \r\nLINE 23.385828 23.385828 367.93704 23.385828 1\r\n"
                + "PRINT\r\n", label);
    }

    @Test
    public void cpclPrintsALargeAmountToTheCent() {
        String label = cpcl("{\"rows\":[{\"cs\":[{\"c\":12,\"al\":\"R\",\"t\":\"200000.01\",\"f\":\"0.00\"}]}]}");

        assertTrue(label, label.contains("\r\n200000.01\r\n"));
    }

    @Test
    public void cpclWrapsLongTextOverRowsWithTheImageFirstAndTheUnderlineLast() {
        String label = cpcl("{\"rows\":[{\"mm\":3,\"ln\":1,\"cs\":[{\"c\":8,\"t\":\"Biscotti al burro\"},"
                + "{\"c\":6,\"t\":\"\",\"g\":\"sign\"},{\"c\":5,\"al\":\"C\",\"t\":\"12\"}]}]}");

        assertTrue(label, label.contains("T 7 0 23.385828 0.0\r\nBiscott\r\nPCX 116.92914 0.0 !<sign.pcx\r\n"
                + "T 7 0 198.38977 0.0\r\n12\r\n"
                + "T 7 0 23.385828 29.62205\r\ni al\r\n"
                + "T 7 0 23.385828 59.2441\r\nburro\r\n"
                + "PATTERN 106 \r\nLINE 23.385828 82.62993 239.31497 82.62993 0\r\nPRINT\r\n"));
        assertEquals(1, label.split("PCX").length - 1);
    }

    @Test
    public void cpclCutsAWordLongerThanTheCellIntoThreePiecesAtMost() {
        String label = cpcl("{\"rows\":[{\"cs\":[{\"c\":5,\"t\":\"ABCDEFGHIJKLMNOPQRS\"}]}]}");

        assertTrue(label, label.contains("ABCD\r\nT 7 0 23.385828 29.62205\r\nEFGH\r\nT 7 0 23.385828 59.2441\r\nIJKL\r\nPRINT"));
    }

    @Test
    public void htmlInlinesKnownImagesAndEscapesHighlightedText() {
        String html = DocBuilder.getHtmlDoc(new Gson().fromJson("{\"rows\":[{\"cs\":[{\"c\":10,\"t\":\"\",\"g\":\"logo\"},"
                + "{\"c\":10,\"t\":\"\",\"g\":\"sign\"}]},{\"cs\":[{\"c\":10,\"t\":\"Tot <1>\",\"ev\":1}]}]}", DocFullObj.class),
                "file:///android_asset/", Collections.singletonMap("logo", "QUJD"), 170, 1.5f, 0.8f);

        assertTrue(html, html.contains("<img src=\"data:image/jpeg;base64,QUJD\""));
        assertTrue(html, html.contains("<img src=\"file:///android_asset/sign.jpg\""));
        assertTrue(html, html.contains("<div style=\"color:#E94B35\" >Tot &lt;1&gt;</div>"));
    }
}
