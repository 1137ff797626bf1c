/*
 * Shows a date picker that opens at today. Once a day is picked, it passes that day to the host
 * activity as a "yyyy-MM-dd HH:mm:ss" string. The host must implement OnDateSelectedListener, and
 * onAttach stores it before the dialog can report a date.
 */
package renvanex.com.yourfinancepro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker for the plan screens. The picked day, at the current time of day, is handed to the
 * host activity in the app's date form.
 */
public class DialogCalendar extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSelectedListener mListener;

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set changes only year, month and day, so the hour, minutes and seconds from getInstance
        // stay. The month is zero-based as the picker gives it, so month 0 comes out as "01"
        // through the MM pattern.
        calendar.set(year, month, day);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mListener.onDateSelected(dateFormat.format(calendar.getTime()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface fails here with ClassCastException
        // when the dialog attaches.
        mListener = (OnDateSelectedListener) activity;
    }
}
