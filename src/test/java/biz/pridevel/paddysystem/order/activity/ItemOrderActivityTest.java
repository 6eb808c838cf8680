package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.bean.ItemInfoBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ItemOrderActivityTest {

    private static final String[] ITEMS = {"A001", "A002", "A003", "A004", "A005", "A006"};

    private Synced synced;

    @Before
    public void setUp() throws Exception {
        synced = Synced.agent();
        // as the home screen does after the sync
        new OptionsManager(synced.app).loadOptions("paddy_order.db");
    }

    @After
    public void tearDown() {
        synced.stop();
    }

    /** The item screen as the document's item list starts it, on ITEMS[index] of customer C0001/D01, its document opened. */
    private ItemOrderActivity open(int index) {
        DatabaseHelper.getInstance(synced.app, "paddy_order.db").openDocument("C0001", "D01");
        ArrayList<ItemInfoBean> items = new ArrayList<>();
        for (String item : ITEMS) {
            items.add(new ItemInfoBean(item));
        }
        Intent intent = new Intent(synced.app, ItemOrderActivity.class)
                .putExtra("cliente_id", "C0001")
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
}
