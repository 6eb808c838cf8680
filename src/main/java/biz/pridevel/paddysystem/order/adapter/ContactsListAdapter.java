/*
 * Renders contact rows from a cursor holding stato and three description columns. newView inflates
 * row_contacts_list and caches an ImageView plus three TextViews in a ContactViewHolder tag.
 * bindView reads the tag, renders each description through Html.fromHtml, maps the stato letter to
 * one of four state drawables and applies gray or white striping by cursor position. It does
 * nothing when the cursor is absent or empty.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.pridevel.paddysystem.order.R;

public class ContactsListAdapter extends CursorAdapter {
	
	private static final String TAG = ContactsListAdapter.class.getSimpleName();
	private Context context;
	private final LayoutInflater inflater;
	
	public ContactsListAdapter(Context context) {
		
		super(context, null, true);
		
		Log.d(TAG, TAG + " constructor " + " method");
		
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		Log.d(TAG, TAG + " bindView()" + " method");
		
		if(cursor != null && cursor.getCount() > 0) {

			ContactViewHolder holder = (ContactViewHolder)view.getTag();
			
			// Column indexes are looked up by name on each bind, so the cursor must carry these
			// four columns.
			int contactStatoColumn = cursor.getColumnIndex("stato");
			int contactDescr1Column = cursor.getColumnIndex("descr1");
			int contactDescr2Column = cursor.getColumnIndex("descr2");
			int contactDescr3Column = cursor.getColumnIndex("descr3");
			
			holder.descr1Label.setText(Html.fromHtml(cursor.getString(contactDescr1Column)));
			holder.descr2Label.setText(Html.fromHtml(cursor.getString(contactDescr2Column)));
			holder.descr3Label.setText(Html.fromHtml(cursor.getString(contactDescr3Column)));
			Drawable contactStateIcon;
			String senseStato = cursor.getString(contactStatoColumn);
			// Matching ignores case: "L", "E" and "N" pick state0, state1 and state2, and any
			// other value, such as "x", falls through to state3. "e" therefore gives the same icon
			// as "E".
			if (senseStato.equalsIgnoreCase("L")) {
				
				contactStateIcon = this.context.getResources().getDrawable(R.drawable.state0_contact_image);
				
			} else if (senseStato.equalsIgnoreCase("E")) {
				
				contactStateIcon = this.context.getResources().getDrawable(R.drawable.state1_contact_image);
				
			} else if (senseStato.equalsIgnoreCase("N")) {
				
				contactStateIcon = this.context.getResources().getDrawable(R.drawable.state2_contact_image);
				
			} else {
				
				contactStateIcon = this.context.getResources().getDrawable(R.drawable.state3_contact_image);
				
			}
			
			// Every branch assigns a drawable, so a recycled row never keeps the previous
			// contact's icon.
			holder.stateImage.setImageDrawable(contactStateIcon);
			
			// Even positions gray, odd white.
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

		View rowView = this.inflater.inflate(R.layout.row_contacts_list, parent, false);
		
		ContactViewHolder holder = new ContactViewHolder();
		
		holder.stateImage = (ImageView)rowView.findViewById(R.id.contacts_list_state_image);
		holder.descr1Label =  (TextView)rowView.findViewById(R.id.contacts_list_descr1_row_label);
		holder.descr2Label =  (TextView)rowView.findViewById(R.id.contacts_list_descr2_row_label);
		holder.descr3Label =  (TextView)rowView.findViewById(R.id.contacts_list_descr3_row_label);
		
		// Stored as the tag so bindView can fetch the views again without searching the layout.
		rowView.setTag(holder);

		return rowView;
		
	}
	
	final class ContactViewHolder {
		
		ImageView stateImage;
		TextView descr1Label;
		TextView descr2Label;
		TextView descr3Label;
	}
}
