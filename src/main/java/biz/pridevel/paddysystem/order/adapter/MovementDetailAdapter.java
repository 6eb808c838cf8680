/*
 * Shows one row per transaction with its timestamp, two text lines from the row, and a nested
 * table of documents. bindView formats mov_datetime into movement_date_label and writes mov_line1
 * and mov_line2 into their labels. It then runs a database query keyed on the transaction id and
 * inflates one sub-row per returned record into the table. The query cursor is opened and closed
 * within each bind. newView inflates row_movements_list and keeps the four needed views in a
 * holder tag, which bindView reads back.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MovementDetailAdapter extends CursorAdapter {

    private static final String logTag = MovementDetailAdapter.class.getSimpleName();
    
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Obtained through DatabaseHelper.getInstance for paddy_order.db and used only for the per-row
     * nested query.
     */
    private DatabaseHelper database;

    public MovementDetailAdapter(Context context) {
        super(context, null, true);

        this.context = context;
        inflater = LayoutInflater.from(this.context);
    	this.database = DatabaseHelper.getInstance(this.context, "paddy_order.db");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    	if (cursor != null && cursor.getCount() > 0){
    		
    		MovementDetailViewHolder viewHolder = (MovementDetailViewHolder) view.getTag();
    		
    		String transId = cursor.getString(cursor.getColumnIndex("transactionid"));
    		
    		String datetime = cursor.getString(cursor.getColumnIndex("mov_datetime"));

    		String movLine1 = cursor.getString(cursor.getColumnIndex("mov_line1"));
    		
    		String movLine2 = cursor.getString(cursor.getColumnIndex("mov_line2"));
    		
    		String dateTimeStr;
    		
    		try {
				// Timestamps must match this pattern. A mismatch or null value throws and is
				// handled by the catch below.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
						Locale.ITALIAN);
			     
	            // parse the string into Date object
	            Date date1 = sdf.parse(datetime);
	            
	            // The date becomes day-month-year with dashes and the time hours:minutes. They
	            // fill movement_date_label's two placeholders in that order.
	            Calendar cal = Calendar.getInstance();
	            cal.setTime(date1);

				String fattDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN)
						.format(cal.getTime());
				
				String fattTime = new SimpleDateFormat("HH:mm", Locale.ITALIAN)
						.format(cal.getTime());
				
				dateTimeStr = String.format(
						this.context.getResources().getString(R.string.movement_date_label),
						fattDate, fattTime);
			
			} catch (Exception e) {
				
				// The stack trace is logged and the label gets a single space instead of the raw
				// value.
				Log.e(logTag, Log.getStackTraceString(e));

				dateTimeStr = " ";
				
			}
            
    		viewHolder.dateLabel.setText(dateTimeStr);
    		
			// Both line texts come straight from the row with no formatting, so a null column
			// simply leaves the label empty.
			viewHolder.line1Label.setText(movLine1);
    		
    		viewHolder.line2Label.setText(movLine2);
    		
			// Clearing is required because a recycled view still holds the previous transaction's
			// sub-rows.
			viewHolder.docsTable.removeAllViews();
    		
            // Even positions gray, odd positions white, reapplied on every bind for recycled
            // views.
            if (cursor.getPosition() % 2 == 0)
            	view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
            else
                view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));
            
            // The same transaction id goes in both argument slots, so each value the query reads
            // from this array is this row's transaction.
            String[] arguments = {transId, transId};
            
            // load the documents linked to this transaction
            Cursor dvCur = database.runQuery(38, arguments);
            
            if (dvCur != null && dvCur.getCount() > 0){
				
				dvCur.moveToFirst();

				while (!dvCur.isAfterLast()) {

						// Inflated with docsTable for layout params, then attached by addView
						// below.
						View vi = inflater.inflate(R.layout.row_movements_elem_list,
								viewHolder.docsTable, false);

						TextView docTypeView = (TextView) vi
								.findViewById(R.id.doc_number_elem_label);
						
						TextView docDateView = (TextView) vi
								.findViewById(R.id.doc_type_elem_label);
	
						TextView amountView = (TextView) vi
								.findViewById(R.id.doc_causale_elem_label);
						
						TextView pvView = (TextView) vi
								.findViewById(R.id.doc_total_elem_label);
	
						TextView linesView = (TextView) vi
								.findViewById(R.id.doc_status_elem_label);
						
						// Columns map to views by id: mov_id to doc_number, mov_doctp to doc_type,
						// mov_causale to doc_causale, mov_tot to doc_total, mov_stat to
						// doc_status. The variable names differ from these ids.
						docTypeView.setText(dvCur.getString(dvCur
								.getColumnIndex("mov_id")));
						
						docDateView.setText(dvCur.getString(dvCur
								.getColumnIndex("mov_doctp")));
						
						amountView.setText(dvCur.getString(dvCur
								.getColumnIndex("mov_causale")));
						
						pvView.setText(dvCur.getString(dvCur
								.getColumnIndex("mov_tot")));
						
						linesView.setText(dvCur.getString(dvCur
								.getColumnIndex("mov_stat")));
	
						viewHolder.docsTable.addView(vi);
					
					// Advancing past the last record ends the loop through isAfterLast.
					dvCur.moveToNext();
				}
            }
            
            // Closed whether or not rows came back, so no cursor stays open after a bind.
            if (dvCur != null)
            	dvCur.close();
        	
    	}
    }
			
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        View view = inflater.inflate(R.layout.row_movements_list, parent, false);
        
        MovementDetailViewHolder viewHolder = new MovementDetailViewHolder();
        viewHolder.dateLabel = (TextView) view.findViewById(R.id.mov_datetime_label);
        viewHolder.line1Label = (TextView) view.findViewById(R.id.mov_line1_label);
        viewHolder.line2Label = (TextView) view.findViewById(R.id.mov_line2_label);
        viewHolder.docsTable = (TableLayout) view.findViewById(R.id.docs_main_table);

        view.setTag(viewHolder);
        return view;
    }
    
    private final class MovementDetailViewHolder {
    
        TextView dateLabel;
        TextView line1Label;
        TextView line2Label;
        TableLayout docsTable;
        
    }
    
}
