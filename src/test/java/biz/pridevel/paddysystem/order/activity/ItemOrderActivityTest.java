package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.bean.ItemInfoBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ItemOrderActivityTest extends AfterSync {

    private static final String[] ITEMS = {"A001", "A002", "A003", "A004", "A005", "A006"};

    @Before
    public void setUp() throws Exception {
        // as the home screen does after the sync
        new OptionsManager(synced.app).loadOptions("paddy_order.db");
    }

    private ItemOrderActivity open(int index) {
        return open("C0001", index);
    }

    /** The item screen as the document's item list starts it, on ITEMS[index] of the customer's D01, its document opened. */
    private ItemOrderActivity open(String customer, int index) {
        DatabaseHelper.getInstance(synced.app, "paddy_order.db").openDocument(customer, "D01");
        ArrayList<ItemInfoBean> items = new ArrayList<>();
        for (String item : ITEMS) {
            items.add(new ItemInfoBean(item));
        }
        Intent intent = new Intent(synced.app, ItemOrderActivity.class)
                .putExtra("cliente_id", customer)
                .putExtra("destinazione_id", "D01")
                .putExtra("subdescr", "Bar Centrale")
                .putParcelableArrayListExtra("info_items", items)
                .putExtra("current_item", index);
        ItemOrderActivity screen = Robolectric.buildActivity(ItemOrderActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog a screen shows under the tag, once its loading thread has handed it over. */
    private static Dialog dialog(ItemOrderActivity screen, String tag) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getDialog() != null) {
                return fragment.getDialog();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + tag);
    }

    private static void type(ItemOrderActivity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
        idle();
    }

    private static void click(ItemOrderActivity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private String line(String columns, String item) {
        return TestDb.scalar(synced.app, "SELECT " + columns + " FROM docriga WHERE articolo_id = ? AND doctipo = 'DDT'", item);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Selects the promotion tab at the index. */
    private static void tab(ItemOrderActivity screen, int index) {
        screen.findViewById(R.id.promotions_item_layout).findViewById(index).performClick();
        idle();
    }

    /** Types the quantity of each lot into the lot dialog and saves it. */
    private static void lots(ItemOrderActivity screen, String... quantities) throws InterruptedException {
        screen.findViewById(R.id.quantity_edit_text).performLongClick();
        Dialog lots = dialog(screen, "fragment_quantity_dialog");
        for (int i = 0; i < quantities.length; i++) {
            // cells: lot, stock, pieces, quantity, clear
            ((EditText) ((TableRow) lots.findViewById(R.id.quantity_table).findViewById(i + 1)).getChildAt(3)).setText(quantities[i]);
        }
        lots.findViewById(R.id.quantity_save1_button).performClick();
        idle();
    }

    /** Enters gift 1 of the first lot in the gift dialog and saves it. */
    private static void gift(ItemOrderActivity screen, String value) throws InterruptedException {
        screen.findViewById(R.id.gift_item_edit_text).performClick();
        Dialog gifts = dialog(screen, "fragment_gift_dialog");
        ((EditText) ((TableRow) gifts.findViewById(R.id.gift_table).findViewById(1)).getChildAt(4)).setText(value);
        gifts.findViewById(R.id.gift_save1_button).performClick();
        idle();
    }

    private String count(String table, String where) {
        return TestDb.scalar(synced.app, "SELECT count(*) FROM " + table + " WHERE " + where);
    }

    private static String text(ItemOrderActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anItemOpensWithItsPriceVatStockHistoryAndPromotions() {
        ItemOrderActivity screen = open(0);

        assertEquals("Biscotti al burro 500 g", text(screen, R.id.item_info_label));
        assertEquals("2.5", text(screen, R.id.quantity_price_edit_text));
        assertEquals("IVA 10%", text(screen, R.id.iva_item_label));
        assertEquals("72", text(screen, R.id.stock_label));
        assertEquals(2, ((TableLayout) screen.findViewById(R.id.history_item_table)).getChildCount());
        // P000, P001 and P004, each a tab after a divider
        assertEquals(7, ((LinearLayout) screen.findViewById(R.id.promotions_item_layout)).getChildCount());
        assertEquals("Listino", text(screen, R.id.item_promo_info_label));
    }

    @Test
    public void aQuantityAndItsPiecesAreSavedAsADocumentLine() throws Exception {
        ItemOrderActivity screen = open(5);

        type(screen, R.id.quantity_edit_text, "20");
        assertEquals("28.00", text(screen, R.id.total_item_label));
        assertEquals("30.80", text(screen, R.id.total_iva_item_label));
        // 20 pieces in cartons of 12
        assertEquals("1+8", text(screen, R.id.total_colli_label));

        screen.findViewById(R.id.quantity_edit_text).performLongClick();
        Dialog pieces = dialog(screen, "fragment_quantity_dialog");
        TableRow lot = (TableRow) pieces.findViewById(R.id.quantity_table).findViewById(1);
        assertEquals("1.6", ((EditText) lot.getChildAt(2)).getText().toString());
        ((EditText) lot.getChildAt(2)).setText("1.5");
        pieces.findViewById(R.id.quantity_save1_button).performClick();
        idle();
        assertEquals("18.0", text(screen, R.id.quantity_edit_text));

        click(screen, R.id.item_save_button);

        assertEquals("18|1.4|25.2|27.72|P000|A001|9", line("qnt || '|' || prezzo || '|' || tot || '|' || totic || '|' || promo_id || '|' || padre_id || '|' || padreqnt", "A006"));
        assertEquals("18", ((EditText) screen.findViewById(R.id.quantity_edit_text)).getHint().toString());
    }

    @Test
    public void aDiscountCascadeGivesTheCombinedNetPriceAndIsSaved() throws Exception {
        ItemOrderActivity screen = open(2);
        type(screen, R.id.quantity_edit_text, "6");

        screen.findViewById(R.id.discount_edit_text).performLongClick();
        Dialog discounts = dialog(screen, "fragment_discount_dialog");
        ((EditText) discounts.findViewById(R.id.discount1_edit_dialog)).setText("10");
        ((EditText) discounts.findViewById(R.id.discount2_edit_dialog)).setText("5");
        discounts.findViewById(R.id.discount_save1_button).performClick();
        idle();

        // 6 x 0.35 = 2.10, less 10% and 5% (14.50%) = 1.7955
        assertEquals("14.50", ((EditText) screen.findViewById(R.id.discount_edit_text)).getHint().toString());
        assertEquals("1.80", text(screen, R.id.total_item_label));
        click(screen, R.id.item_save_button);
        assertEquals("6|10|5|0|0|1.8", line("qnt || '|' || sconto || '|' || sconto2 || '|' || sconto3 || '|' || sconto4 || '|' || tot", "A003"));
    }

    @Test
    public void aGiftIsCheckedAgainstTheQuantityItsPromotionAllows() throws Exception {
        ItemOrderActivity screen = open(0);
        tab(screen, 2);
        lots(screen, "10", "");
        assertEquals("10", text(screen, R.id.quantity_edit_text));

        screen.findViewById(R.id.gift_item_edit_text).performClick();
        Dialog gifts = dialog(screen, "fragment_gift_dialog");
        // cells: lot, stock, gift 3, gift 2, gift 1, clear
        EditText gift1 = (EditText) ((TableRow) gifts.findViewById(R.id.gift_table).findViewById(1)).getChildAt(4);
        gift1.setText("2");
        gifts.findViewById(R.id.gift_save1_button).performClick();
        idle();
        // one gift every 10 ordered
        assertEquals("Omaggi disponibili 1, ordinati 2: Omaggi Natale (P004)", alert());

        gift1.setText("1");
        gifts.findViewById(R.id.gift_save1_button).performClick();
        idle();
        assertEquals("1", text(screen, R.id.gift_item_edit_text));
        click(screen, R.id.item_save_button);
        assertEquals("10|1|11|P004", line("qnt || '|' || oma1 || '|' || articoloqnt || '|' || promo_id", "A001"));
    }

    @Test
    public void aThresholdPromotionAppliesFromItsThreshold() {
        ItemOrderActivity screen = open(3);
        tab(screen, 1);

        // 47 x 0.60 = 28.20, 5% from 24
        type(screen, R.id.quantity_edit_text, "47");
        assertEquals("26.79", text(screen, R.id.total_item_label));
        // 48 x 0.60 = 28.80, 8% and 2% from 48: 25.96608, VAT 22% of 25.97 = 5.71
        type(screen, R.id.quantity_edit_text, "48");
        assertEquals("25.97", text(screen, R.id.total_item_label));
        assertEquals("31.68", text(screen, R.id.total_iva_item_label));
        assertEquals("9.84", ((EditText) screen.findViewById(R.id.discount_edit_text)).getHint().toString());
    }

    @Test
    public void aQuantityIsSplitOverTheLotsLastInFirstOut() {
        ItemOrderActivity screen = open(3);
        type(screen, R.id.quantity_edit_text, "100");

        click(screen, R.id.item_save_button);

        assertEquals("S2609:4,S2611:96", TestDb.scalar(synced.app,
                "SELECT group_concat(lotto || ':' || qnt) FROM (SELECT * FROM docriga WHERE articolo_id = 'A004' ORDER BY lotto)"));
    }

    @Test
    public void aReturnIsSavedAsALineOfTheReturnDocument() throws Exception {
        ItemOrderActivity screen = open(2);

        screen.findViewById(R.id.return_item_edit_text).performClick();
        Dialog returns = dialog(screen, "fragment_return_dialog");
        ((EditText) returns.findViewById(R.id.return_edit_dialog)).setText("2");
        returns.findViewById(R.id.return_save1_button).performClick();
        idle();
        assertEquals("2", text(screen, R.id.return_item_edit_text));

        click(screen, R.id.item_save_button);
        assertEquals("2|R|+", TestDb.scalar(synced.app, "SELECT qnt || '|' || sezionale || '|' || movtipo FROM docriga WHERE articolo_id = 'A003' AND doctipo = 'RES'"));
    }

    @Test
    public void anOverstockQuantityIsWarnedThenSavedOnceConfirmedAndLogged() {
        ItemOrderActivity screen = open(4);
        type(screen, R.id.quantity_edit_text, "12");

        click(screen, R.id.item_save_button);
        assertEquals("Disponibilità insufficiente: giacenza 10", alert());
        assertEquals("0", count("docriga", "articolo_id = 'A005'"));
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Vendere oltre la giacenza?", alert());
        answer(DialogInterface.BUTTON_POSITIVE);

        click(screen, R.id.item_save_button);
        assertEquals("12", line("qnt", "A005"));
        assertEquals("2", TestDb.scalar(synced.app, "SELECT qnt FROM sovrascorta WHERE articolo_id = 'A005'"));
    }

    @Test
    public void aNoteIsSavedWithTheLineAndReadBack() throws Exception {
        ItemOrderActivity screen = open(4);
        shadowOf(screen).clickMenuItem(R.id.action_item_order_note);
        Dialog notes = dialog(screen, "fragment_item_note_dialog");
        assertEquals("Nota consegna", ((TextView) notes.findViewById(R.id.title1_item_note_label)).getText().toString());
        ((EditText) notes.findViewById(R.id.note1_item_note_edit)).setText("Al mattino");
        notes.findViewById(R.id.item_note_save1_button).performClick();
        type(screen, R.id.quantity_edit_text, "1");
        click(screen, R.id.item_save_button);
        assertEquals("Al mattino", line("note1", "A005"));

        ItemOrderActivity again = open(4);
        shadowOf(again).clickMenuItem(R.id.action_item_order_note);
        notes = dialog(again, "fragment_item_note_dialog");
        assertEquals("Al mattino", ((EditText) notes.findViewById(R.id.note1_item_note_edit)).getText().toString());

        // the notes alone
        ((EditText) notes.findViewById(R.id.note1_item_note_edit)).setText("Dal retro");
        notes.findViewById(R.id.item_note_save1_button).performClick();
        click(again, R.id.item_save_button);
        assertEquals("1|Dal retro", line("qnt || '|' || note1", "A005"));
    }

    @Test
    public void nextAndPreviousMoveThroughTheItemsAndStopAtTheEnds() {
        ItemOrderActivity screen = open(0);
        assertEquals(false, screen.findViewById(R.id.item_previous_button).isEnabled());

        click(screen, R.id.item_next_button);
        assertEquals("Panettone classico 1 kg", text(screen, R.id.item_info_label));
        assertEquals(true, screen.findViewById(R.id.item_previous_button).isEnabled());
        click(screen, R.id.item_previous_button);
        assertEquals("Biscotti al burro 500 g", text(screen, R.id.item_info_label));
        assertEquals(false, screen.findViewById(R.id.item_previous_button).isEnabled());
    }

    @Test
    public void nextReachesAnItemWithNoPromotions() {
        SQLiteDatabase db = TestDb.open(synced.app);
        db.execSQL("DELETE FROM promoarticolo WHERE articolo_id = 'A002'");
        db.close();
        ItemOrderActivity screen = open(0);

        click(screen, R.id.item_next_button);

        assertEquals("Panettone classico 1 kg", text(screen, R.id.item_info_label));
    }

    @Test
    public void aNonNumericQuantityAndAnEmptyReturnAreRefused() throws Exception {
        ItemOrderActivity screen = open(4);
        // more than 7 integer digits
        type(screen, R.id.quantity_edit_text, "12345678");
        click(screen, R.id.item_save_button);
        assertEquals("Inserire un valore numerico valido", alert());
        assertEquals("0", count("docriga", "articolo_id = 'A005'"));

        screen.findViewById(R.id.return_item_edit_text).performClick();
        Dialog returns = dialog(screen, "fragment_return_dialog");
        returns.findViewById(R.id.add_return_dialog).performClick();
        idle();
        assertEquals("Compilare tutti i campi", alert());
    }

    @Test
    public void aGiftPromotionListsItsItemsAndOpensTheOneTapped() throws Exception {
        ItemOrderActivity screen = open(0);
        tab(screen, 2);
        click(screen, R.id.item_promo_info_layout);
        ListView items = (ListView) dialog(screen, "fragment_dialog_promo").findViewById(R.id.promo_listview);
        assertEquals(2, items.getAdapter().getCount());

        items.performItemClick(null, 1, 0);
        idle();
        assertEquals("Panettone classico 1 kg", text(screen, R.id.item_info_label));
    }

    @Test
    public void aDeliveryDateInThePastIsRefusedAndALaterOneSaved() throws Exception {
        // C0003 orders (ORD) ask for a delivery date
        ItemOrderActivity screen = open("C0003", 1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        click(screen, R.id.cons_data_label);
        DatePickerDialog picker = (DatePickerDialog) dialog(screen, "fragment_date_picker");
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("La data non può essere nel passato", alert());

        day.add(Calendar.DAY_OF_MONTH, 13);
        click(screen, R.id.cons_data_label);
        picker = (DatePickerDialog) dialog(screen, "fragment_date_picker");
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(screen, R.id.quantity_edit_text, "2");
        click(screen, R.id.item_save_button);
        assertEquals(String.format("%1$tY%1$tm%1$td", day), TestDb.scalar(synced.app, "SELECT dataconsegna FROM docriga WHERE articolo_id = 'A002'"));
    }

    @Test
    public void deleteRemovesTheItemsLinesOnceConfirmed() {
        ItemOrderActivity screen = open(4);
        type(screen, R.id.quantity_edit_text, "2");
        click(screen, R.id.item_save_button);
        assertEquals("1", count("docriga", "articolo_id = 'A005'"));

        screen = open(4);
        click(screen, R.id.item_delete_button);
        assertEquals("Eliminare le righe dell'articolo?", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", count("docriga", "articolo_id = 'A005'"));
        assertEquals("0", ((EditText) screen.findViewById(R.id.quantity_edit_text)).getHint().toString());
    }

    @Test
    public void theItemImageOpensTheGalleryOfTheListsItems() throws Exception {
        File images = new File(Environment.getExternalStorageDirectory(), "paddy_order/images");
        images.mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/image_not_found.png"), new File(images, "A001.png").toPath());
        ItemOrderActivity screen = open(0);

        click(screen, R.id.item_order_image);
        ViewPager pager = (ViewPager) dialog(screen, "fragment_dialog_image").findViewById(R.id.item_image_viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theKeypadTypesIntoTheQuantity() {
        ItemOrderActivity screen = open(4);
        click(screen, R.id.one_key);
        click(screen, R.id.two_key);
        click(screen, R.id.dot_key);
        click(screen, R.id.five_key);
        assertEquals("12.5", text(screen, R.id.quantity_edit_text));
        click(screen, R.id.del_key);
        assertEquals("12.", text(screen, R.id.quantity_edit_text));
        assertEquals("168.00", text(screen, R.id.total_item_label));
    }

    @Test
    public void backAsksToSaveThePendingQuantityAndLeaves() {
        ItemOrderActivity screen = open(4);
        type(screen, R.id.quantity_edit_text, "3");

        screen.onBackPressed();
        idle();
        assertEquals("Salvare le modifiche all'articolo?", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", line("qnt", "A005"));
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void anOverstockConfirmedInThePromotionDialogIsLoggedWhenItMovesOn() throws Exception {
        ItemOrderActivity screen = open(1);
        tab(screen, 1);
        // 40 over the 12 + 18 of A002's two lots
        type(screen, R.id.quantity_edit_text, "40");
        click(screen, R.id.item_promo_info_layout);
        ListView items = (ListView) dialog(screen, "fragment_dialog_promo").findViewById(R.id.promo_listview);
        items.performItemClick(null, 0, 0);
        idle();
        assertEquals("La quantità supera la giacenza", alert());
        answer(DialogInterface.BUTTON_NEUTRAL);
        answer(DialogInterface.BUTTON_POSITIVE);

        items.performItemClick(null, 0, 0);
        idle();
        assertEquals("Biscotti al burro 500 g", text(screen, R.id.item_info_label));
        // first in first out, the excess on the first lot
        assertEquals("P2610:22,P2611:18", TestDb.scalar(synced.app,
                "SELECT group_concat(lotto || ':' || qnt) FROM (SELECT * FROM docriga WHERE articolo_id = 'A002' ORDER BY lotto)"));
        assertEquals("P2610:10", TestDb.scalar(synced.app, "SELECT lotto || ':' || qnt FROM sovrascorta WHERE articolo_id = 'A002'"));
    }

    // Rules the jobs rest on

    @Test
    public void contractDiscountsFollowTheQuantityBandAndATypedDiscountClearedIsNotSaved() {
        ItemOrderActivity screen = open(2);
        // C0001's contract on A003: 3% from 12
        type(screen, R.id.quantity_edit_text, "6");
        assertEquals("2.10", text(screen, R.id.total_item_label));
        type(screen, R.id.quantity_edit_text, "12");
        assertEquals("4.07", text(screen, R.id.total_item_label));

        type(screen, R.id.discount_edit_text, "7");
        assertEquals("3.79", text(screen, R.id.total_item_label));
        type(screen, R.id.discount_edit_text, "");
        assertEquals("4.07", text(screen, R.id.total_item_label));

        click(screen, R.id.item_save_button);
        assertEquals("12|0|0|PC02|4.07", line("qnt || '|' || sconto || '|' || sconto2 || '|' || promocont_id || '|' || tot", "A003"));
    }

    @Test
    public void aPointTypedBeforeOrInsideTheDiscountKeepsItsDigits() {
        ItemOrderActivity screen = open(2);
        type(screen, R.id.quantity_edit_text, "6");
        EditText discount = (EditText) screen.findViewById(R.id.discount_edit_text);

        type(screen, R.id.discount_edit_text, ".5");
        assertEquals("0.5", discount.getText().toString());
        type(screen, R.id.discount_edit_text, "10.5");
        discount.getText().insert(1, ".");
        idle();

        assertEquals("10.5", discount.getText().toString());
        // 6 x 0.35 = 2.10, less 10.5% = 1.8795
        assertEquals("1.88", text(screen, R.id.total_item_label));
    }

    @Test
    public void aCascadeStaysOnItsTabAndAnotherTabSavesItsOwnPriceAndDiscount() throws Exception {
        ItemOrderActivity screen = open(2);
        type(screen, R.id.quantity_edit_text, "6");
        screen.findViewById(R.id.discount_edit_text).performLongClick();
        Dialog discounts = dialog(screen, "fragment_discount_dialog");
        assertEquals("0", ((EditText) discounts.findViewById(R.id.discount1_edit_dialog)).getText().toString());
        ((EditText) discounts.findViewById(R.id.discount1_edit_dialog)).setText("10");
        ((EditText) discounts.findViewById(R.id.discount2_edit_dialog)).setText("5");
        discounts.findViewById(R.id.discount_save1_button).performClick();
        idle();

        // P002: special price 0.25
        tab(screen, 1);
        assertEquals("1.50", text(screen, R.id.total_item_label));
        click(screen, R.id.item_save_button);
        assertEquals("P002|0.25|0|0|1.5", line("promo_id || '|' || prezzo || '|' || sconto || '|' || sconto2 || '|' || tot", "A003"));
    }

    @Test
    public void switchingThePromotionAloneSavesTheLineAgainUnderIt() {
        ItemOrderActivity screen = open(2);
        type(screen, R.id.quantity_edit_text, "6");
        click(screen, R.id.item_save_button);
        assertEquals("P000|0.35", line("promo_id || '|' || prezzo", "A003"));

        screen = open(2);
        assertEquals("6", ((EditText) screen.findViewById(R.id.quantity_edit_text)).getHint().toString());
        tab(screen, 1);
        click(screen, R.id.item_save_button);
        assertEquals("P002|0.25|6", line("group_concat(promo_id || '|' || prezzo || '|' || qnt)", "A003"));
    }

    @Test
    public void quantityAndGiftsMustFitTheStockAndTheMultiple() throws Exception {
        ItemOrderActivity screen = open(2);
        type(screen, R.id.quantity_edit_text, "100");
        gift(screen, "30");
        // 130 over a stock of 120
        assertEquals("La quantità supera la giacenza", alert());

        gift(screen, "5");
        assertEquals("5", text(screen, R.id.gift_item_edit_text));
        // 105 is not a multiple of 6
        click(screen, R.id.item_save_button);
        assertEquals("La quantità deve essere multipla di 6", alert());
        assertEquals("0", count("docriga", "articolo_id = 'A003'"));
        type(screen, R.id.quantity_edit_text, "103");
        click(screen, R.id.item_save_button);
        assertEquals("103|5|108", line("qnt || '|' || oma1 || '|' || articoloqnt", "A003"));
    }

    @Test
    public void storedGiftsStayWhenOnlyTheQuantityChangesAndGiftOneGoesOnATabSwitch() throws Exception {
        ItemOrderActivity screen = open(2);
        type(screen, R.id.quantity_edit_text, "4");
        gift(screen, "2");
        click(screen, R.id.item_save_button);

        screen = open(2);
        type(screen, R.id.quantity_edit_text, "10");
        click(screen, R.id.item_save_button);
        assertEquals("10|2", line("qnt || '|' || oma1", "A003"));

        screen = open(2);
        tab(screen, 1);
        assertEquals("0", text(screen, R.id.gift_item_edit_text));
    }

    @Test
    public void aLotOverTheStockIsConfirmedInTheLotDialogAndLoggedOnThatLot() throws Exception {
        ItemOrderActivity screen = open(0);
        lots(screen, "50", "");
        // lot B2611 holds 48
        assertEquals("La quantità supera la giacenza", alert());
        assertEquals("", text(screen, R.id.quantity_edit_text));
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Vendere oltre la giacenza?", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        Dialog lots = dialog(screen, "fragment_quantity_dialog");
        lots.findViewById(R.id.quantity_save1_button).performClick();
        idle();
        assertEquals("50", text(screen, R.id.quantity_edit_text));

        click(screen, R.id.item_save_button);
        assertEquals("B2611:50", line("group_concat(lotto || ':' || qnt)", "A001"));
        assertEquals("B2611:2", TestDb.scalar(synced.app, "SELECT lotto || ':' || qnt FROM sovrascorta WHERE articolo_id = 'A001'"));
    }
}
