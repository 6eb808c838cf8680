/*
 * Binds each document summary row: a header with document type, causale, sequence and payment
 * details, and below it a nested list of item rows loaded by a second database query. newView
 * inflates the row once and caches its child views in a SummaryViewHolder kept as the view's tag.
 * bindView reads that tag back, fills the header from the current cursor row, makes the header
 * table open ModifyDocumentActivity, and rebuilds the item list. The customer, destination and
 * modType values from the constructor bundle are shared by every row, both as item query arguments
 * and as extras for the edit screen.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.ModifyDocumentActivity;

public class DocumentSummaryAdapter extends CursorAdapter {

    private static final String TAG = DocumentSummaryAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private DatabaseHelper database;
    private Context context;
    /**
     * These "" defaults are replaced in the constructor by the bundle values, which are null when
     * a key is absent.
     */
    private String customerId = "";
    private String destinationId = "";
    private String modType = "";

    /**
     * Caches the row's child views so bindView avoids repeated lookups; itemsLayout receives one
     * inflated child per document item.
     */
    private final class SummaryViewHolder {
        LinearLayout rifatLayout;
        TextView rifatLabel;
        TableLayout headerTable;
        TextView docTipoLabel;
        TextView causaleLabel;
        TextView sezionaleLabel;
        TextView paymentLabel;
        LinearLayout itemsLayout;
    }

    public DocumentSummaryAdapter(Context context, Bundle documentInputBundle) {
        // Starts with no cursor and with auto-requery on, so rows appear only after a cursor is
        // supplied through the CursorAdapter cursor-change methods.
        super(context, null, true);
        new StringBuilder(TAG).append(" constructor  method");
        this.context = context;

        inflater = LayoutInflater.from(context);

        customerId = documentInputBundle.getString("cliente_id");
        destinationId = documentInputBundle.getString("destinazione_id");
        modType = documentInputBundle.getString("modType");

        // bindView uses this helper to run each row's item query.
        database = DatabaseHelper.getInstance(this.context, "paddy_order.db");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // With no cursor or zero rows nothing is bound, so the view keeps whatever it showed
        // before.
        if ((cursor != null) && (cursor.getCount() > 0)) {

            new StringBuilder("cursor is not null : ").append(cursor != null);

            DocumentSummaryAdapter.SummaryViewHolder holder = (DocumentSummaryAdapter
                    .SummaryViewHolder) view.getTag();

            // Indexes are looked up by name on every bind, so all twelve columns must be in the
            // cursor's projection.
            int docTipoIndex = cursor.getColumnIndex("doctipo");
            int causaleIndex = cursor.getColumnIndex("causale");
            int docTipoDescIndex = cursor.getColumnIndex("doctipodescr");
            int causaleDescIndex = cursor.getColumnIndex("causaledescr");
            int progressivoIndex = cursor.getColumnIndex("progressivo");
            int paymentTypeIndex = cursor.getColumnIndex("modpagam");
            int paymentTypeIdIndex = cursor.getColumnIndex("modpagam_id");
            int paymentDatesIndex = cursor.getColumnIndex("infopagam");
            int rifatCodeIndex = cursor.getColumnIndex("azienda");
            int interCodeIndex = cursor.getColumnIndex("intercode");
            int vincoloIdIndex = cursor.getColumnIndex("vincolo_id");
            int docGConsegnaIndex = cursor.getColumnIndex("gconsegna");

            final String docTipo = cursor.getString(docTipoIndex);
            final String causale = cursor.getString(causaleIndex);
            final String docTipoDesc = cursor.getString(docTipoDescIndex);
            final String causaleDesc = cursor.getString(causaleDescIndex);
            final String prog = cursor.getString(progressivoIndex);
            final String paymentType = cursor.getString(paymentTypeIndex);
            final String paymentTypeId = cursor.getString(paymentTypeIdIndex);
            final String paymentDates = cursor.getString(paymentDatesIndex);
            final String rifazCode = cursor.getString(rifatCodeIndex);
            final String interCode = cursor.getString(interCodeIndex);
            final String vincoloId = cursor.getString(vincoloIdIndex);
            final String gConsegna = cursor.getString(docGConsegnaIndex);
            // These are positional arguments for the item query. Their order (customer,
            // destination, document type, causale, payment id, intercode, modType, vincolo id)
            // must match the placeholders of query 23 in DatabaseHelper.
            final String [] idArgs = {customerId, destinationId, docTipo, causale,
            paymentTypeId, interCode, modType, vincoloId};

            // A recycled view may arrive with this layout still visible, so both branches set its
            // visibility; a null azienda value hides it.
            if(rifazCode != null) {
                holder.rifatLayout.setVisibility(View.VISIBLE);
                holder.rifatLabel.setText(rifazCode);
            } else {
                holder.rifatLayout.setVisibility(View.GONE);
            }
            holder.docTipoLabel.setText(docTipoDesc);
            holder.causaleLabel.setText(causaleDesc);
            holder.sezionaleLabel.setText(prog);
            // Joins the two payment columns with a slash: infopagam "A" and modpagam "B" give
            // "A/B". Java string concatenation renders a null column as the text "null".
            holder.paymentLabel.setText(paymentDates+"/"+paymentType);

            // A new listener is set on every bind, so a recycled row opens the edit screen with
            // the final locals captured from the row it now shows.
            holder.headerTable.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            Intent docHeaderIntent =  new Intent(DocumentSummaryAdapter.this.context,
                                    ModifyDocumentActivity.class);

                            // The extras reuse the column names as keys; gconsegna is passed only
                            // here and is not part of the item query arguments.
                            docHeaderIntent.putExtra
                                    ("modType", modType);
                            docHeaderIntent.putExtra
                                    ("cliente_id", customerId);
                            docHeaderIntent.putExtra
                                    ("destinazione_id", destinationId);
                            docHeaderIntent.putExtra
                                    ("doctipo", docTipo);
                            docHeaderIntent.putExtra
                                    ("causale", causale);
                            docHeaderIntent.putExtra
                                    ("modpagam_id", paymentTypeId);
                            docHeaderIntent.putExtra
                                    ("intercode", interCode);
                            docHeaderIntent.putExtra
                                    ("vincolo_id", vincoloId);
                            docHeaderIntent.putExtra
                                    ("gconsegna", gConsegna);

                            DocumentSummaryAdapter.this.context.startActivity(docHeaderIntent);
                        }
                    }
            );

            // Views are recycled, so the previous document's item rows must be removed first;
            // otherwise the new items would stack beneath them.
            holder.itemsLayout.removeAllViews();
            // The item query runs again on every bind, including when a row scrolls back into
            // view.
            Cursor documentItemsCursor = database.runQuery(23, idArgs);

            if( (documentItemsCursor != null) && (documentItemsCursor.getCount() > 0) ) {
                // Walks the item cursor from its first row until it moves past the last one,
                // adding one child view per item.
                documentItemsCursor.moveToFirst();
                while (!documentItemsCursor.isAfterLast()) {
                    // Inflated against itemsLayout to get its layout parameters but not attached,
                    // because addView below attaches it.
                    View itemListRow = inflater.inflate(R.layout.row_summary_elem_list, holder.itemsLayout, false);

                    TextView descr = ((TextView) itemListRow.findViewById(R.id.descr_item_label));
                    descr.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_artdescr")));
                    TextView cod_lotto = ((TextView) itemListRow.findViewById(R.id.id_lot_label));
                    cod_lotto.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_subdescr")));
                    TextView qnt = ((TextView) itemListRow.findViewById(R.id.quantity_item_label));
                    qnt.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_qnt")));
                    TextView umisu = ((TextView) itemListRow.findViewById(R.id.umisu_item_label));
                    umisu.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_umisu")));
                    TextView prezzo = ((TextView) itemListRow.findViewById(R.id.price_item_label));
                    prezzo.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_prezzotot")));
                    TextView iva = ((TextView) itemListRow.findViewById(R.id.iva_item_label));
                    iva.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_iva")));
                    TextView sconto = ((TextView) itemListRow.findViewById(R.id.discount_item_label));
                    sconto.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_sconto")));
                    TextView omaggio = ((TextView) itemListRow.findViewById(R.id.gift_item_label));
                    omaggio.setText(documentItemsCursor.getString(documentItemsCursor.getColumnIndex("print_omaggio")));

                    // Backgrounds alternate by item position: items 0, 2 and 4 are gray, and 1, 3
                    // and 5 are white.
                    if ((documentItemsCursor.getPosition() % 2) == 0) {
                        itemListRow.setBackgroundColor(this.context.getResources().getColor(R.color
                                .puddy_gray));
                    } else {
                        itemListRow.setBackgroundColor(this.context.getResources().getColor(R.color
                                .puddy_white));
                    }

                    // Passing the current child count as the index appends the row at the end,
                    // which keeps the query's order.
                    holder.itemsLayout.addView(itemListRow, holder.itemsLayout.getChildCount());
                    documentItemsCursor.moveToNext();
                }
            }
            // The item values have been copied into the views, so the cursor is closed after the
            // loop, including when it had no rows.
            if (documentItemsCursor != null) {
                documentItemsCursor.close();
            }

        }
    }

    /**
     * Inflates row_summary_list without attaching it and stores a filled holder as its tag;
     * bindView relies on every view it receives carrying this tag.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final View view = inflater.inflate(R.layout.row_summary_list, parent, false);

        DocumentSummaryAdapter.SummaryViewHolder holder = new DocumentSummaryAdapter.SummaryViewHolder();

        holder.rifatLayout = (LinearLayout) view.findViewById(R.id.rifat_summary_table);

        holder.rifatLabel = (TextView) view.findViewById(R.id.rifat_summary_label);

        holder.headerTable = (TableLayout) view.findViewById(R.id.header_summary_table);

        holder.docTipoLabel= (TextView) view.findViewById(R.id.doctipo_summary_label);

        holder.causaleLabel = (TextView) view.findViewById(R.id.causale_summary_label);

        holder.sezionaleLabel = (TextView) view.findViewById(R.id.sezionale_summary_label);

        holder.paymentLabel= (TextView) view.findViewById(R.id.payment_summary_label);

        holder.itemsLayout = (LinearLayout) view.findViewById(R.id.summary_item_layout);

        view.setTag(holder);

        return view;
    }
}
