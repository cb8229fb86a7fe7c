/*
 * Shows a date picker dialog and passes the picked date to a listener. newInstance must be called
 * before the dialog is shown. It stores the context, listener and starting date in static fields
 * that onCreateDialog and the callbacks read, and switches the context to the AppCompat theme.
 * Picking a date switches it back to the OrderLan theme. Because this state is static, each call
 * to newInstance replaces the listener and date for every instance.
 */
package com.galriren.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.galriren.orderlan.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
	private DatePickerDialog dialog;
	public static String TAG = "DateDialogFragment";
	/**
	 * Written again on each pick, so the next dialog opens at the last chosen date.
	 */
	static int mYear, mMonth, mDay;
	static Context mContext;
	static DateDialogFragmentListener mListener;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			mListener.updateChangedDate(year, monthOfYear, dayOfMonth);
			
			mContext.setTheme(R.style.OrderLan);

		}
	};
	private String title;


	public static DatePickerFragment newInstance(Context context,
			DateDialogFragmentListener activityContext, Calendar now) {
		DatePickerFragment dialog = new DatePickerFragment();
		mContext = context;
		mListener = activityContext;
		// The theme is applied to the context before any dialog is built from it.
		mContext.setTheme(R.style.OrderLan_Appcompat);
		
		// Calendar.MONTH is zero-based, which matches what DatePicker expects.
		mYear = now.get(Calendar.YEAR);
		mMonth = now.get(Calendar.MONTH);
		mDay = now.get(Calendar.DAY_OF_MONTH);
		
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Built on the fragment's own activity, which is the new one when the screen is recreated.
		dialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
		dialog.setTitle("");
		dialog.getDatePicker();


		dialog.getDatePicker().setCalendarViewShown(false);
		
        dialog.getDatePicker().init(mYear, mMonth, mDay, mDateChangedListener);
        
        // The positive button reads the picker's current values and routes them through
        // mDateSetListener, so the listener and the theme reset run when the button is pressed.
        dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.seleccionar),
                new Dialog.OnClickListener() {
         
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	int year = DatePickerFragment.this.dialog.getDatePicker().getYear();
                        int month = DatePickerFragment.this.dialog.getDatePicker().getMonth();
                        int day = DatePickerFragment.this.dialog.getDatePicker().getDayOfMonth();
                         
                        mDateSetListener.onDateSet(DatePickerFragment.this.dialog.getDatePicker(), year, month, day);
                         
                    }
                });
        
		                

		return dialog;
	}

	private DatePicker.OnDateChangedListener mDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	// Resets the title to empty on every change, so the dialog keeps a blank title while
        	// the date is edited.
        	dialog.setTitle("");
        }
    };
	
	

}
