package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.TestDb;
import biz.pridevel.paddysystem.bean.ItemInfoBean;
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
    }

    @After
    public void tearDown() {
        synced.stop();
    }

    /** The item screen as the document's item list starts it, on ITEMS[index] of customer C0001/D01. */
    private ItemOrderActivity open(int index) {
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
}
