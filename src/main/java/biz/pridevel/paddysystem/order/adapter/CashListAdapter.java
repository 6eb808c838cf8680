/*
 * Fills list rows from a cursor whose columns include status, doctipo, numero, docdata, datascad,
 * importo, contabile and infopagam. newView inflates row_cash_list and caches its eight TextViews
 * in a CashViewHolder stored as the row's tag. bindView reads that tag, including for recycled
 * rows, reformats both date columns from DateFormats.COMPACT_DATE to DateFormats.DAY_MONTH, picks
 * a left icon from the status value and sets the background. The public selectedPosition field is
 * shared with callers: the row whose cursor position equals it gets the highlight color instead of
 * the gray and white striping.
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
import android.widget.TextView;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.order.R;

import java.text.ParseException;

public class CashListAdapter extends CursorAdapter {
	
	private static final String TAG = CashListAdapter.class.getSimpleName();
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Cursor position of the highlighted row, or -1 for none; only bindView reads it, so a change
	 * shows only once rows are bound again.
	 */
	public int selectedPosition;
	
	public CashListAdapter(Context context) {
		
		// Starts with no cursor (null) and auto-requery on, so no row appears until a cursor is
		// supplied later, for example through changeCursor or swapCursor.
		super(context, null, true);
		
		Log.d(TAG, TAG + " constructor " + " method");
		
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
		
		selectedPosition = -1;
		
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// With no cursor or no rows nothing is bound, and the row keeps whatever it showed before.
		if (cursor == null || cursor.getCount() <= 0) {
			
			return;
			
		}
		
		Log.d(TAG, "cursor is not null : " + (cursor != null ));
		
		// The holder was attached by newView; a recycled row arrives here still carrying the
		// holder from its earlier binding.
		CashViewHolder holder = (CashViewHolder)view.getTag();
		
		String scadStatus = cursor.getString(cursor.getColumnIndex("status"));
		
		Log.d(TAG, TAG + " : scadStatus = " + scadStatus);
		
		String scadDoctipo = cursor.getString(cursor.getColumnIndex("doctipo"));
		
		Log.d(TAG, TAG + " : scadDoctipo = " + scadDoctipo);
		
		String scadNumero = cursor.getString(cursor.getColumnIndex("numero"));
		
		Log.d(TAG, TAG + " : scadNumero = " + scadNumero);
		
		String scadDocdata = cursor.getString(cursor.getColumnIndex("docdata"));
		
		Log.d(TAG, TAG + " : scadDocdata = " + scadDocdata);
		
		// Stays empty if the stored date cannot be parsed, so the label is then blank rather than
		// showing the raw value.
		String scadDocdataView = "";
		
		try {
			
			scadDocdataView = DateFormats.DAY_MONTH.format(DateFormats.COMPACT_DATE.parse(scadDocdata));
			
		} catch (ParseException pe) {
			
			Log.e(TAG, Log.getStackTraceString(pe));

		}
		
		String scadDatascad = cursor.getString(cursor.getColumnIndex("datascad"));
		
		Log.d(TAG, TAG + " : scadDatascad = " + scadDatascad);
		
		String scadDatascadView = "";

		try {
			
			scadDatascadView = DateFormats.DAY_MONTH.format(DateFormats.COMPACT_DATE.parse(scadDatascad));
			
		} catch (ParseException pe) {
			
			Log.e(TAG, Log.getStackTraceString(pe));

		}
		
		String scadImporto = cursor.getString(cursor.getColumnIndex("importo"));
		
		Log.d(TAG, TAG + " : scadImporto = " + scadImporto);
		
		String scadContabile = cursor.getString(cursor.getColumnIndex("contabile"));
		
		Log.d(TAG, TAG + " : scadContabile = " + scadContabile);
		
		String scadInfopagam = cursor.getString(cursor.getColumnIndex("infopagam"));
		
		Log.d(TAG, TAG + " : scadInfopagam = " + scadInfopagam);
		
		// ICON
		
		float scale = this.context.getResources().getDisplayMetrics().density;
		
		// Status "1" to "4" each pick a drawable. setCompoundDrawables draws only within bounds
		// already set on the drawable, hence setBounds to a 20dp square, converted to pixels by
		// density with +0.5 for rounding: density 1.5 gives 30.5, cast to 30 px, and density 2
		// gives 40 px.
		if (scadStatus.equals("1")) {

			Drawable stateIcon = this.context.getResources().getDrawable(R.drawable.red_state_image);
			stateIcon.setBounds(0, 0, (int)(20 * scale + 0.5f), (int)(20 * scale + 0.5f));
			
			holder.statusLabel.setCompoundDrawables(stateIcon,null, null, null);
			
		} else if (scadStatus.equals("2")) {
			
			Drawable stateIcon = this.context.getResources().getDrawable(R.drawable.orange_state_image);
			stateIcon.setBounds(0, 0, (int)(20 * scale + 0.5f), (int)(20 * scale + 0.5f));

			holder.statusLabel.setCompoundDrawables(stateIcon,null, null, null);
			
		} else if (scadStatus.equals("3")) {
			
			Drawable stateIcon = this.context.getResources().getDrawable(R.drawable.green_state_image);
			stateIcon.setBounds(0, 0, (int)(20 * scale + 0.5f), (int)(20 * scale + 0.5f));
			
			holder.statusLabel.setCompoundDrawables(stateIcon,null, null, null);
			
		} else if (scadStatus.equals("4")) {
			
			Drawable stateIcon = this.context.getResources().getDrawable(R.drawable.priority_image);
			stateIcon.setBounds(0, 0, (int)(20 * scale + 0.5f), (int)(20 * scale + 0.5f));
			
			holder.statusLabel.setCompoundDrawables(stateIcon,null, null, null);
			
		} else {
			
			// Any other status clears the icon, which a recycled row could otherwise keep from its
			// previous binding.
			holder.statusLabel.setCompoundDrawables(null, null, null, null);
			
		}
		
		// ICON
		
		holder.typeLabel.setText(scadDoctipo);
		holder.numberLabel.setText(scadNumero);
		holder.dateLabel.setText(scadDocdataView);
		holder.expiredLabel.setText(scadDatascadView);
		holder.totalLabel.setText(scadImporto);
		holder.contLabel.setText(scadContabile);
		holder.payedLabel.setText(scadInfopagam);
		
		// The selected row overrides striping; otherwise even positions are gray and odd ones
		// white, so positions 0, 1, 2 show gray, white, gray.
		if(this.selectedPosition != -1 && cursor.getPosition() == this.selectedPosition) {
			
			view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_orange_cash));
			
		} else if (cursor.getPosition() % 2 == 0) {
			
			view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));

		} else {
			
			view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));

		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// The parent is passed only for layout parameters; false leaves attaching the row to the
		// list.
		View rowView = this.inflater.inflate(R.layout.row_cash_list, parent, false);
		
		CashViewHolder holder = new CashViewHolder();
		
		holder.statusLabel = (TextView)rowView.findViewById(R.id.cash_status_label);
		holder.typeLabel =  (TextView)rowView.findViewById(R.id.cash_type_label);
		holder.numberLabel =(TextView)rowView.findViewById(R.id.cash_number_label);
		holder.dateLabel =  (TextView)rowView.findViewById(R.id.cash_data_label);
		holder.expiredLabel = (TextView)rowView.findViewById(R.id.cash_expired_label);
		holder.totalLabel =  (TextView)rowView.findViewById(R.id.cash_total_label);
		holder.contLabel =  (TextView)rowView.findViewById(R.id.cash_cont_label);
		holder.payedLabel =  (TextView)rowView.findViewById(R.id.cash_payed_label);
		
		rowView.setTag(holder);

		return rowView;
		
	}
	
	/**
	 * Caches the row's labels so bindView does not search the layout with findViewById on every
	 * binding.
	 */
	private final class CashViewHolder {
		
		TextView statusLabel;
		TextView typeLabel;
		TextView numberLabel;
		TextView dateLabel;
		TextView expiredLabel;
		TextView totalLabel;
		TextView contLabel;
		TextView payedLabel;
	}

}
