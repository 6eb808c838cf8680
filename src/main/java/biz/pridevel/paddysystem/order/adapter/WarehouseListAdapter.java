/*
 * Shows stock rows with a title, an HTML-formatted subtitle, a starting quantity and a current
 * quantity whose text color reflects its sign. newView inflates row_warehouse_list and caches the
 * four labels in a holder tag. bindView fills them from the current row and alternates the
 * background. The adapter starts with no cursor and with auto-requery enabled.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

import java.math.BigDecimal;

public class WarehouseListAdapter extends CursorAdapter {

    private static final String TAG = WarehouseListAdapter.class.getSimpleName();
    private final LayoutInflater inflater;

    private Context context;

    private final class WarehouseViewHolder {
        TextView titleLabel;
        TextView subtitleLabel;
        TextView giacLabel;
        TextView giacStartLabel;
    }

    public WarehouseListAdapter(Context context) {
        super(context, null, true);
        new StringBuilder(TAG).append(" constructor  method");
        this.context = context;

        inflater = LayoutInflater.from(context);

    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        new StringBuilder(TAG).append(" bindView() method");
        // With no cursor or no rows nothing is bound, and the recycled view keeps its old content.
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            WarehouseViewHolder holder = (WarehouseViewHolder) view.getTag();

            // All four columns must be in the cursor's projection.
            int titleColumnIndex = cursor.getColumnIndex("title");
            int subtitleColumnIndex = cursor.getColumnIndex("subtitle");
            int giacstartColumnIndex = cursor.getColumnIndex("giacstart");
            int giacQntColumnIndex = cursor.getColumnIndex("giac");

            new StringBuilder(TAG).append(" : Cursor content =\nItem Title : ").append(cursor.getString(titleColumnIndex));
            new StringBuilder("Item Subtitle : ").append(cursor.getString(subtitleColumnIndex));
            new StringBuilder("Item GiacStart : ").append(cursor.getString(giacstartColumnIndex));
            new StringBuilder("Item Giac : ").append(cursor.getString(giacQntColumnIndex));

            holder.titleLabel.setText( cursor.getString( titleColumnIndex ) );
            // Html.fromHtml turns markup in the subtitle column into styled text, so tags are
            // rendered rather than shown literally.
            holder.subtitleLabel.setText(Html.fromHtml(cursor.getString( subtitleColumnIndex ) ));
            holder.giacStartLabel.setText(cursor.getString( giacstartColumnIndex ));

            // giac must hold a decimal number string, because BigDecimal throws on null or
            // non-numeric text. The number is used only for its sign; the label shows the raw
            // string.
            BigDecimal giacQnt = new BigDecimal(cursor.getString( giacQntColumnIndex ));


            holder.giacLabel.setText(cursor.getString( giacQntColumnIndex ) );
            new StringBuilder(TAG).append(" : GiacQnt BigDecimal : ").append(giacQnt.toPlainString());
            // compareTo ignores scale, so "0.00" counts as zero: "3.5" turns the label green,
            // while "0", "0.00" or "-2" turn it red.
            if (giacQnt.compareTo(BigDecimal.ZERO) > 0) {
                holder.giacLabel.setTextColor(this.context.getResources().getColor(R.color
                        .puddy_green));
            } else {

                holder.giacLabel.setTextColor(this.context.getResources().getColor(R.color
                        .puddy_red));
            }

            // Even cursor positions get a gray background and odd positions white.
            if ((cursor.getPosition() % 2) == 0) {
                view.setBackgroundColor(this.context.getResources().getColor(R.color
                        .puddy_gray));
            } else {
                view.setBackgroundColor(this.context.getResources().getColor(R.color
                        .puddy_white));
            }

        }
    }

    /**
     * Inflates the row without attaching it and stores the holder as its tag for bindView to cast
     * back.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        new StringBuilder(TAG).append(" newView() method");
        View view = inflater.inflate(R.layout.row_warehouse_list, parent, false);

        WarehouseViewHolder holder = new WarehouseViewHolder();

        holder.giacLabel = (TextView) view.findViewById(R.id.item_giac_warehouse_label);

        holder.giacStartLabel = (TextView) view.findViewById(R.id.item_giacstart_warehouse_label);

        holder.titleLabel = (TextView) view.findViewById(R.id.item_title_warehouse_label);

        holder.subtitleLabel = (TextView) view.findViewById(R.id.item_subtitle_warehouse_label);

        view.setTag(holder);

        return view;
    }
}
