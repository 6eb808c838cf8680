package biz.pridevel.paddysystem.order.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import biz.pridevel.paddysystem.TestDb;

/** Lines in the cart of the documents' tests. */
final class Documents {

    private Documents() {
    }

    /** A sales line of customer C0001 in the cart, as the item screen writes it. */
    static void addToCart(Context context, String destination, String item, String lot, String quantity,
            String price, String total, String vat, String company) {
        SQLiteDatabase db = TestDb.open(context);
        db.execSQL("INSERT INTO docriga (articolo_id, lotto, doctipo, sezionale, causale, movtipo, movcassa, movmaga,"
                + " cliente_id, destinazione_id, qnt, prezzo, tot, iva, umisu, intercode, modpagam_id, vincolo_id,"
                + " agente_id, oma1, stato) VALUES (?, ?, 'DDT', 'A', 'V01', '-', '1', '1', 'C0001', ?, ?, ?, ?, ?, 'PZ', ?,"
                + " 'RD', '0', 'agente1', 0, 'open')", new Object[] {item, lot, destination, quantity, price, total, vat, company});
        db.close();
    }
}
