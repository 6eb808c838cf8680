/*
 * Lists history entries from a cursor with esitodata, esito and esitoinfo columns, one three-label
 * row each. newView inflates row_contact_history_list and saves the labels in a
 * ContactHistoryViewHolder tag. bindView reads the tag back, turns the compact date into
 * DateFormats.SHORT_DATE, passes all three values through Html.fromHtml and stripes the background
 * by position.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.order.R;

import java.text.ParseException;

public class ContactHistoryAdapter extends CursorAdapter {
	
	private static final String TAG = ContactHistoryAdapter.class.getSimpleName();
	private Context context;
	private final LayoutInflater inflater;
	
	public ContactHistoryAdapter(Context context) {
		
		super(context, null, true);
		
		Log.d(TAG, TAG + " constructor " + " method");
		
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		Log.d(TAG, TAG + " bindView()" + " method");
		
		// An absent or empty cursor leaves the row untouched.
		if(cursor != null && cursor.getCount() > 0) {

			ContactHistoryViewHolder holder = (ContactHistoryViewHolder)view.getTag();
			
			int contactDataHistoryColumn = cursor.getColumnIndex("esitodata");
			int contactResultHistoryColumn = cursor.getColumnIndex("esito");
			int contactNoteHistoryColumn = cursor.getColumnIndex("esitoinfo");
			
			String dataToView;
			try {
				
				// Parses with COMPACT_DATE and formats again with SHORT_DATE; if parsing fails,
				// the label shows "nd" instead of the date.
				dataToView = DateFormats.SHORT_DATE.format(DateFormats.COMPACT_DATE.parse(cursor.getString(contactDataHistoryColumn)));
				
				Log.d(TAG, TAG + " contactDataHistory ParseException");
				
			} catch (ParseException e) {
			    
	            Log.d(TAG, TAG + " contactDataHistory ParseException");
	            
				dataToView = "nd";

			}
			
			// Html.fromHtml renders markup in the text as styled spans instead of showing the tags
			// literally.
			holder.dataLabel.setText(Html.fromHtml(dataToView));
			
			holder.resultLabel.setText(Html.fromHtml(cursor.getString(contactResultHistoryColumn)));
			holder.noteLabel.setText(Html.fromHtml(cursor.getString(contactNoteHistoryColumn)));
			
			Log.d(TAG, TAG + " " + dataToView + " " + cursor.getString(contactResultHistoryColumn) + " " + cursor.getString(contactNoteHistoryColumn));

			
			// Even cursor positions get gray and odd ones white.
			if(cursor.getPosition() % 2 == 0) {
				
				view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
				
			} else {
				
				view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));
				
			}

		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		Log.d(TAG, TAG + " newView()" + " method");

		// The parent is passed only for layout parameters; false leaves attaching the row to the
		// list.
		View rowView = this.inflater.inflate(R.layout.row_contact_history_list, parent, false);
		
		ContactHistoryViewHolder holder = new ContactHistoryViewHolder();
		
		holder.dataLabel = (TextView)rowView.findViewById(R.id.contact_data_table_row);
		holder.resultLabel =  (TextView)rowView.findViewById(R.id.contact_result_table_row);
		holder.noteLabel =  (TextView)rowView.findViewById(R.id.contact_note_table_row);
		
		rowView.setTag(holder);

		return rowView;
		
	}
	
	final class ContactHistoryViewHolder {
		
		TextView dataLabel;
		TextView resultLabel;
		TextView noteLabel;
	}
}
