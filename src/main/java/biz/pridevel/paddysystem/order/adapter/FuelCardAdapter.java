/*
 * Fills list rows from a cursor of fuel-card records. newView inflates row_fuel_list and keeps its
 * four labels in a holder stored as the view tag. bindView reads the cursor's current row to fill
 * those labels. It shortens the date column, picks the type label's colour from the type column,
 * HTML-escapes three numeric columns and merges them into one formatted info string. The row's
 * cursor position sets an alternating background.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FuelCardAdapter extends CursorAdapter {
	
    private static final String logTag = FuelCardAdapter.class.getSimpleName();
    
    private Context context;
    private final LayoutInflater inflater;

    /**
     * Starts with no cursor, so no rows appear until one is supplied through the adapter's
     * cursor-swapping methods. The flag registers a content observer on that cursor without asking
     * for automatic requery.
     */
    public FuelCardAdapter(Context context) {
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);

        this.context = context;
        inflater = LayoutInflater.from(context);

    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	
    	// With an absent or empty cursor nothing is written, so the view keeps whatever it showed
    	// when last bound.
    	if (cursor != null && cursor.getCount() > 0){

    		FuelCardViewHolder viewHolder = (FuelCardViewHolder) view.getTag();

        	// Stored values must be year-month-day plus time with seconds. The destination pattern
        	// below keeps only day/month and hours:minutes, dropping the year and seconds.
        	SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);

            // parse the string into Date object
        	String dateString = cursor.getString(cursor.getColumnIndex("data"));
        	Date date1;
        	try {
        		date1 = sdfSource.parse(dateString);
				SimpleDateFormat sdfDestination = new SimpleDateFormat("dd/MM HH:mm", Locale.ITALY);

				// format the date with the new pattern
				dateString = sdfDestination.format(date1);

			} catch (Exception ex) {
				// If parsing fails, dateString still holds the raw column value, so the label
				// shows the unconverted text.
				Log.getStackTraceString(ex);

			}

        	String typeString = cursor.getString(cursor.getColumnIndex("tipo"));

        	// Matching ignores case, so "STOP" or "Stop" also turns red. Any type other than stop
        	// or start falls back to black.
        	if (typeString.equalsIgnoreCase("stop")){
            	viewHolder.typeLabel.setTextColor(this.context.getResources().getColor(R.color.puddy_red));
        	}else if(typeString.equalsIgnoreCase("start")){
        		viewHolder.typeLabel.setTextColor(this.context.getResources().getColor(R.color.puddy_green));
        	}else{
        		viewHolder.typeLabel.setTextColor(this.context.getResources().getColor(R.color.puddy_black));
        	}
        	
            viewHolder.typeLabel.setText(typeString);

            viewHolder.dateLabel.setText(dateString);
            viewHolder.descrLabel.setText(cursor.getString(
    	    				cursor.getColumnIndex("descr")));
            
            
            // Escaping stops characters such as < or & in stored values from being read as markup
            // when the combined string goes through Html.fromHtml below.
            String kmString = TextUtils.htmlEncode(cursor.getString(
    	    				cursor.getColumnIndex("distanza")));
            
            String fuelQntString = TextUtils.htmlEncode(cursor.getString(
    	    				cursor.getColumnIndex("qntcarburante")));
            
            String amountString = TextUtils.htmlEncode(cursor.getString(
    	    				cursor.getColumnIndex("importo")));
            
            // The three escaped values fill the placeholders of info_fuel_card_label in this
            // order: distance, fuel quantity, amount.
            String infoString = String.format(this.context.getResources().getString(R.string
                    .info_fuel_card_label), kmString, fuelQntString, amountString);
            
            viewHolder.infoLabel.setText(Html.fromHtml(infoString));

            
            // Even positions get gray and odd ones white, so rows 0 and 2 are gray and rows 1 and
            // 3 white. The colour is set on every bind because recycled views keep the previous
            // one.
            if (cursor.getPosition() % 2 == 0)
            	view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
            else
                view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));

    	}
    
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        // Passing parent with attachToRoot false gives the row layout params suited to the list
        // while leaving attachment to the list itself.
        View view = inflater.inflate(R.layout.row_fuel_list, parent, false);

        FuelCardViewHolder viewHolder = new FuelCardViewHolder();
        viewHolder.typeLabel = (TextView) view.findViewById(R.id.type_fuel_card_label);
        viewHolder.dateLabel = (TextView) view.findViewById(R.id.date_fuel_card_label);
        viewHolder.descrLabel = (TextView) view.findViewById(R.id.descr_fuel_card_label);
        viewHolder.infoLabel = (TextView) view.findViewById(R.id.info_fuel_card_label);

        view.setTag(viewHolder);
        return view;
        
    }
    
    /**
     * Holds the looked-up labels so bindView does not repeat findViewById for each field on every
     * bind.
     */
    private final class FuelCardViewHolder {
        TextView typeLabel;
        TextView dateLabel;
        TextView descrLabel;
        TextView infoLabel;
    }
    
}
