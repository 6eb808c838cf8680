/*
 * Shows one row per cursor record, with the cat column as a name and the catelem column inserted
 * into the company_items_label string resource. newView inflates row_company_list and keeps both
 * labels in a CompanyViewHolder tag, which bindView reads back, also for recycled rows, before
 * striping the row gray or white by position.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

public class CompanyListAdapter extends CursorAdapter {
	
	private static final String TAG = CompanyListAdapter.class.getSimpleName();
	private Context context;
	private final LayoutInflater inflater;
	
	public CompanyListAdapter(Context context) {
		
		// No cursor yet and auto-requery on; rows appear only once a cursor is supplied.
		super(context, null, true);
		
		Log.d(TAG, TAG + " constructor " + " method");
		
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		CompanyViewHolder holder = (CompanyViewHolder)view.getTag();
		
		int catColumn = cursor.getColumnIndex("cat");
		int catelemColumn = cursor.getColumnIndex("catelem");
		
		holder.companyLabel.setText(cursor.getString(catColumn));
		
		// String.format fills the resource's format specifier with the catelem text; a value of 12
		// lands where the resource places its placeholder.
		String companyItemsString = String.format(this.context.getResources().getString(R.string.company_items_label), cursor.getString(catelemColumn));
		
		holder.itemsLabel.setText(companyItemsString);
		
		// Even positions gray, odd white, so adjacent rows alternate.
		if(cursor.getPosition() % 2 == 0) {
			
			view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
			
		} else {
			
			view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));
			
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View rowView = this.inflater.inflate(R.layout.row_company_list, parent, false);
		
		CompanyViewHolder holder = new CompanyViewHolder();
		
		holder.companyLabel = (TextView)rowView.findViewById(R.id.company_label);
		holder.itemsLabel =  (TextView)rowView.findViewById(R.id.company_items_label);
		
		rowView.setTag(holder);

		return rowView;
		
	}
	
	private final class CompanyViewHolder {
		
		TextView companyLabel;
		TextView itemsLabel;

	}
}
