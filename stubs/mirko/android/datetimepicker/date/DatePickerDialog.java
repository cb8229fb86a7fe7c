// Stand-in for the date picker dialog (mirko.android.datetimepicker.date): an android.app.DialogFragment holding
// an android.widget.DatePicker; OK hands the date picked to the OnDateSetListener (month zero-based).
package mirko.android.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {
	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	private OnDateSetListener listener;
	private int year;
	private int month;
	private int day;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = month;
		dialog.day = day;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DatePicker picker = new DatePicker(getActivity());
		picker.updateDate(year, month, day);
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, (d, which) -> {
					if (listener != null)
						listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
