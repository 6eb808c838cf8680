/*
 * Shows a date picker dialog preset to the "year", "month" and "day" ints read from the argument
 * bundle in setArguments. The caller must assign dateSetListener before the dialog is created,
 * because onCreateDialog passes it straight to the picker.
 */
package biz.pridevel.paddysystem.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerFragment extends DialogFragment {

	private int year;
	private int month;
	private int day;
	
	public DatePickerDialog.OnDateSetListener dateSetListener;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.year = args.getInt("year");
    	this.month = args.getInt("month");
    	this.day = args.getInt("day");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// DatePickerDialog takes a zero-based month, so the "month" argument must already be in
		// that form; any missing key reads as 0.
		return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
	}
	
}
