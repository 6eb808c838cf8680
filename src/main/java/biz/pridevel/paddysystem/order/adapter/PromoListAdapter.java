/*
 * Shows promotion rows with two text columns, descrlist as the title and omalist beside it, on
 * alternating gray and white backgrounds. Unlike the other adapters here, it receives its cursor
 * in the constructor, with auto-requery enabled. newView caches both labels in a holder tag that
 * bindView reads.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

public class PromoListAdapter extends CursorAdapter {

    private static final String TAG = PromoListAdapter.class.getSimpleName();
    private final LayoutInflater inflater;

    private Context context;

    private final class PromoViewHolder {
        TextView titleLabel;
        TextView omaLabel;
    }

    public PromoListAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);
        new StringBuilder(TAG).append(" constructor  method");
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // With no cursor or no rows, the recycled view is left as it was.
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            PromoViewHolder holder = (PromoViewHolder) view.getTag();

            // Both columns must be in the cursor, and their strings are shown exactly as stored.
            int titleColumnIndex = cursor.getColumnIndex("descrlist");
            int omaColumnIndex = cursor.getColumnIndex("omalist");

            holder.titleLabel.setText( cursor.getString( titleColumnIndex ) );
            holder.omaLabel.setText( cursor.getString( omaColumnIndex ) );

            new StringBuilder(TAG).append(" : Cursor content =\nItem Title : ").append(cursor.getString(titleColumnIndex));
            new StringBuilder("\nItem Oma : ").append(cursor.getString(omaColumnIndex));

            // The background follows cursor position: row 0 is gray, row 1 white, row 2 gray
            // again.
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
     * Inflates row_item_promo_list without attaching it and keeps its two labels in the holder
     * stored as the tag.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final View view = inflater.inflate(R.layout.row_item_promo_list, parent, false);

        final PromoListAdapter.PromoViewHolder holder = new PromoListAdapter.PromoViewHolder();

        holder.omaLabel = (TextView) view.findViewById(R.id.oma_item_promo_label);

        holder.titleLabel = (TextView) view.findViewById(R.id.title_item_promo_label);

        view.setTag(holder);

        return view;
    }
}
