/*
 * Builds customer rows from a cursor with listdescr, listsubdescr, codici, stato, credito and
 * prioritario columns. newView inflates row_customers_list and keeps six views in a
 * CustomerViewHolder tag. bindView reads them back, picks a state drawable from stato and sets the
 * title and subtitle. It shows the codes label, the credit label and the priority icon only when
 * their column values call for them. Because rows are recycled, each of those three optional views
 * is set to VISIBLE or GONE on every bind rather than left as it was.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

public class CustomersListAdapter extends CursorAdapter {
	
	private static final String TAG = CustomersListAdapter.class.getSimpleName();
	private Context context;
	private final LayoutInflater inflater;
	
	public CustomersListAdapter(Context context) {
		
		super(context, null, true);
		
		Log.d(TAG, TAG + " constructor " + " method");
		
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// With no cursor or no rows the method returns before touching the row.
		if(cursor == null || cursor.getCount() <= 0) {
			
			return;
			
		}
		
		int titleColumn = cursor.getColumnIndex("listdescr");
		int subtitleColumn = cursor.getColumnIndex("listsubdescr");
		int codesColumn = cursor.getColumnIndex("codici");
		
		Log.d(TAG, TAG + " : Cursor content =\n" + 
				"N\u00b0 column Customer Title : " + titleColumn + "\n" +
				"Customer Title : " + cursor.getString(titleColumn));
		
		Log.d(TAG, "N\u00b0 column Customer Subtitle : " + subtitleColumn + "\n" +
				"Customer Subtitle : " + cursor.getString(subtitleColumn));
		
		Log.d(TAG, "N\u00b0 column Customer Code Destination : " + codesColumn + "\n" +
				"Customer Codes : " + cursor.getString(codesColumn));
		
		CustomerViewHolder holder = (CustomerViewHolder)view.getTag();
		
		// Ottengo il CUSTOMER STATE
		int stateColumn = cursor.getColumnIndex("stato");
		
		// Exact, case-sensitive match: "00", "01" and "10" pick their own drawables, and any other
		// value, such as "11" or "02", gets state11_image.
		Drawable stateIcon; 
		
		String customerState = cursor.getString(stateColumn);
		
		if (customerState.equals("00")) {
			
			stateIcon = this.context.getResources().getDrawable(R.drawable.state00_image);
			
		} else if (customerState.equals("01")) {
			
			stateIcon = this.context.getResources().getDrawable(R.drawable.state01_image);
			
		} else if (customerState.equals("10")) {
			
			stateIcon = this.context.getResources().getDrawable(R.drawable.state10_image);
			
		} else {
			
			stateIcon = this.context.getResources().getDrawable(R.drawable.state11_image);
			
		}
		
		// MOSTRO ICONA
		holder.stateIcon.setImageDrawable(stateIcon);
		// MOSTRO ICONA
		
		holder.titleLabel.setText(cursor.getString(titleColumn));
		holder.subtitleLabel.setText(cursor.getString(subtitleColumn));
		
		// CONTROLLO EVENTUALI CODICI DA VISUALIZZARE
		String customerCodes = cursor.getString(codesColumn);
		
		// The codes label is shown only for a non-null, non-empty value; null or "" set it to
		// GONE, which also frees its space in the row.
		if(customerCodes != null) {
			
			if (!customerCodes.equalsIgnoreCase("")) {
				
				holder.codesLabel.setVisibility(View.VISIBLE);
				holder.codesLabel.setText(customerCodes);
				
			} else {
				
				holder.codesLabel.setVisibility(View.GONE);

				
			}
			
		} else {
			
			holder.codesLabel.setVisibility(View.GONE);

			
		}
		// CONTROLLO EVENTUALI CODICI DA VISUALIZZARE
		
		// CONTROLLO EVENTUALE CREDITO DA VISUALIZZARE
		String customerCredit = cursor.getString(cursor.getColumnIndex("credito"));
		
		// The credit text is parsed as a double only to test for zero: "0" or "0.00" give 0.0 and
		// hide the label, while "12.50" is shown exactly as stored, not as the parsed number.
		if(customerCredit != null) {
			
			if(Double.parseDouble(customerCredit) != 0 ) {
				
				holder.creditLabel.setVisibility(View.VISIBLE);
				holder.creditLabel.setText(customerCredit);
				
			} else {
				
				holder.creditLabel.setVisibility(View.GONE);
				
			}
			
		} else {
			
			holder.creditLabel.setVisibility(View.GONE);
			
		}
		
		// CONTROLLO EVENTUALE PRIORITÀ DA VISUALIZZARE
		String customerPriority = cursor.getString(cursor.getColumnIndex("prioritario"));

		// Only the exact value "1" shows the priority icon; null, "0" or anything else hides it.
		if (customerPriority != null) {
			
			if (customerPriority.equals("1")) {
				
				holder.priorityIcon.setVisibility(View.VISIBLE);
				
			} else {
				
				holder.priorityIcon.setVisibility(View.GONE);
				
			}
			
		} else {
			
			holder.priorityIcon.setVisibility(View.GONE);
			
		}
		
		// Even positions gray, odd white.
		if(cursor.getPosition() % 2 == 0) {
			
			view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
		} else {
			
			view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		Log.d(TAG, TAG + " newView()" + " method");

		View rowView = this.inflater.inflate(R.layout.row_customers_list, parent, false);
		
		CustomerViewHolder holder = new CustomerViewHolder();
		
		holder.stateIcon = (ImageView)rowView.findViewById(R.id.customers_list_state_icon);
		holder.titleLabel =  (TextView)rowView.findViewById(R.id.customers_title_row_label);
		holder.subtitleLabel =  (TextView)rowView.findViewById(R.id.customers_subtitle_row_label);
		holder.codesLabel =  (TextView)rowView.findViewById(R.id.customers_codes_row_label);
		holder.creditLabel =  (TextView)rowView.findViewById(R.id.customers_list_credit);
		// Two of the six cached views are ImageViews, the state and priority icons; the other four
		// are TextViews.
		holder.priorityIcon =  (ImageView)rowView.findViewById(R.id.customers_list_priority);

		
		rowView.setTag(holder);

		return rowView;
		
	}
	
	private final class CustomerViewHolder {
		
		ImageView stateIcon;
		TextView titleLabel;
		TextView subtitleLabel;
		TextView codesLabel;
		TextView creditLabel;
		ImageView priorityIcon;
		
	}
}
