/*
 * Shows one row per transaction. bindView formats the row's timestamp into the movement_date_label
 * string and hides both text lines. It then fills a nested table with one inflated sub-row for
 * each record a database query returns for the row's transaction id. The query cursor is opened
 * and closed inside each bind, so the table shows the database as it is at bind time. newView
 * inflates row_movements_list and keeps the date label, the two line labels and the table in a
 * holder tag.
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

public class MovementDateAdapter extends CursorAdapter {

    private static final String logTag = MovementDateAdapter.class.getSimpleName();
    
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Obtained through DatabaseHelper.getInstance for paddy_order.db. It is used only for the
     * nested query run in bindView.
     */
    private DatabaseHelper database;

    public MovementDateAdapter(Context context) {
        super(context, null, true);

        this.context = context;
        inflater = LayoutInflater.from(this.context);
    	this.database = DatabaseHelper.getInstance(this.context, "paddy_order.db");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    	if (cursor != null && cursor.getCount() > 0){
    		
    		MovementDateViewHolder viewHolder = (MovementDateViewHolder) view.getTag();
    		
    		String transId = cursor.getString(cursor.getColumnIndex("transactionid"));
    		
    		String datetime = cursor.getString(cursor.getColumnIndex("mov_datetime"));
    		
    		String dateTimeStr;
    		
    		try {
				// The stored timestamp must match this pattern. Any other text, or a null value,
				// throws into the catch below.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
						Locale.ITALIAN);
			     
	            // parse the string into Date object
	            Date date1 = sdf.parse(datetime);
	            
	            // The parsed instant is written twice: as day-month-year with dashes, and as
	            // hours:minutes. These fill the two placeholders of movement_date_label in that
	            // order.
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
				
				// On any failure the label shows a single space rather than the raw value.
				Log.e(logTag, Log.getStackTraceString(e));

				dateTimeStr = " ";
				
			}
            
    		viewHolder.dateLabel.setText(dateTimeStr);
			// This adapter always hides both line labels, even though the row layout it inflates
			// contains them.
			viewHolder.line1Label.setVisibility(View.GONE);
			viewHolder.line2Label.setVisibility(View.GONE);
			
			// Removing old sub-rows first keeps a recycled view from still listing the previous
			// transaction's documents.
			viewHolder.docsTable.removeAllViews();
    		
            if (cursor.getPosition() % 2 == 0)
            	view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
            else
                view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));
            
            // Both argument slots carry the same transaction id, so every value the query takes
            // from this array refers to this row's transaction.
            String[] arguments = {transId, transId};
            
            // load the documents linked to this transaction
            Cursor dvCur = database.runQuery(38, arguments);
            
            if (dvCur != null && dvCur.getCount() > 0){
				
				dvCur.moveToFirst();

				while (!dvCur.isAfterLast()) {

						// Inflated against docsTable for its layout params but attached explicitly
						// by addView below.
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
						// doc_status. The local variable names do not follow these ids.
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
					
					// Moving past the last record makes isAfterLast true and ends the loop.
					dvCur.moveToNext();
				}
            }
            
            // Closed even when the query returned no rows, so each bind releases the cursor it
            // opened.
            if (dvCur != null)
            	dvCur.close();
    	}
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        // Uses the same row layout as the detail adapter. The difference lies only in how bindView
        // treats the two line labels.
        View view = inflater.inflate(R.layout.row_movements_list, parent, false);
        
        MovementDateViewHolder viewHolder = new MovementDateViewHolder();
        viewHolder.dateLabel = (TextView) view.findViewById(R.id.mov_datetime_label);
        viewHolder.line1Label = (TextView) view.findViewById(R.id.mov_line1_label);
        viewHolder.line2Label = (TextView) view.findViewById(R.id.mov_line2_label);
        viewHolder.docsTable = (TableLayout) view.findViewById(R.id.docs_main_table);

        view.setTag(viewHolder);
        return view;
    }
    
    private final class MovementDateViewHolder {
    	TextView dateLabel;
        TextView line1Label;
        TextView line2Label;
        TableLayout docsTable;
    }
    
}
