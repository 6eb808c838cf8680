/*
 * Fills geographic zone rows from a cursor. newView inflates row_geographic_zone and keeps a state
 * icon and two labels in a holder tag. bindView writes the zonageo and numdest columns into the
 * labels and maps the two-character stato code to one of four state drawables. The row's cursor
 * position alternates the background between gray and white.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

public class ZoneAdapter extends CursorAdapter {
	
    private static final String logTag = ZoneAdapter.class.getSimpleName();
    
    private Context context;
    private final LayoutInflater inflater;

    /**
     * Starts with a null cursor, so rows appear only once a cursor is supplied. The true argument
     * asks the base class to requery automatically when the data changes.
     */
    public ZoneAdapter(Context context) {
        super(context, null, true);

        this.context = context;
        inflater = LayoutInflater.from(context);
        
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	
    	// Nothing is written for an absent or empty cursor, so the view keeps its last bound
    	// content.
    	if (cursor != null && cursor.getCount() > 0){

        	ZoneViewHolder viewHolder = (ZoneViewHolder) view.getTag();

			viewHolder.zoneLabel.setText(cursor.getString(
					cursor.getColumnIndex("zonageo")));
			
			viewHolder.infoLabel.setText(cursor.getString(
					cursor.getColumnIndex("numdest")));
			
        	String stateStr = cursor.getString(
        			cursor.getColumnIndex("stato"));
        	
        	Drawable stateDrawable;
        	
			// Codes compare case-sensitively. "00", "01" and "10" pick their own drawables. Every
			// other value, "11" or anything unexpected, falls through to state11_image.
			if (stateStr.equals("00")) {
		    	stateDrawable = this.context.getResources().getDrawable(R.drawable.state00_image);
			} else if (stateStr.equals("01")) {
		    	stateDrawable = this.context.getResources().getDrawable(R.drawable.state01_image);
			} else if (stateStr.equals("10")) {
		    	stateDrawable = this.context.getResources().getDrawable(R.drawable.state10_image);
			} else {
				stateDrawable = this.context.getResources().getDrawable(R.drawable.state11_image);
			}

			viewHolder.stateIcon.setImageDrawable(stateDrawable);
			
            // Even positions gray and odd white, reset on each bind because views are recycled.
            if (cursor.getPosition() % 2 == 0)
            	view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
            else
                view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));

    	}
    
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        // Inflated against parent without attaching, leaving attachment to the list.
        View view = inflater.inflate(R.layout.row_geographic_zone, parent, false);

        ZoneViewHolder viewHolder = new ZoneViewHolder();
        viewHolder.stateIcon = (ImageView) view.findViewById(R.id.zone_state_icon);
        viewHolder.zoneLabel = (TextView) view.findViewById(R.id.zone_row_label);
        viewHolder.infoLabel = (TextView) view.findViewById(R.id.info_row_label);

        view.setTag(viewHolder);
        return view;

    }
    
    /**
     * Keeps the three looked-up views so bindView skips findViewById on every bind.
     */
    private final class ZoneViewHolder {
    	ImageView stateIcon;
        TextView zoneLabel;
        TextView infoLabel;
    }
    
}
