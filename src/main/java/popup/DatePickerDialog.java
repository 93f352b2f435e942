/*
 * Lets the user pick a date between minDate and maxDate and hands the chosen time, in epoch
 * milliseconds, to a DateSelectedListener when OK is pressed. The picker starts at currentDate,
 * and each change in the picker overwrites selectedTime with local midnight of the new day. The OK
 * button reports that value to the callback set through setCallback, then dismisses. If the user
 * never changes the date, the unmodified currentDate is reported, time of day included.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.drararia.sy233.R;

import java.util.Calendar;

public class DatePickerDialog extends PopupWindowBase {

    DatePicker datePicker;
    private DateSelectedListener callback;
    /**
     * Holds currentDate until the first picker change; from then on it is local midnight of the
     * picked day.
     */
    private long selectedTime;

    public DatePickerDialog(Activity activity, long minDate, long maxDate, long currentDate) {
        super(activity);
        setContentView(R.layout.popu_date_picker);
        setAnimStyle(R.style.dialog_anim_style);

        selectedTime = currentDate;
        // A listener that does nothing, so taps on the content view are handled with no effect.
        findView(cn.sy233.pay.R.id.popu_contentview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findView(cn.sy233.pay.R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is optional; without one, OK only dismisses.
                if (callback != null)
                    callback.onDateSelected(DatePickerDialog.this, selectedTime);
                dismiss();
            }
        });
        findView(cn.sy233.pay.R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        datePicker = (DatePicker) findView(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is also what DatePicker.init takes, so the value
        // passes through unchanged; March, for example, is passed as 2.
        calendar.setTimeInMillis(currentDate);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // A changed date becomes local midnight. Calendar.set leaves MILLISECOND as it
                // was, so it is cleared separately.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                selectedTime = calendar.getTimeInMillis();
            }
        });
        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(maxDate);
    }

    public void setCallback(DateSelectedListener callback) {
        this.callback = callback;
    }

    public interface DateSelectedListener {
        void onDateSelected(DatePickerDialog datePickerDialog, long time);
    }

    public interface TitleProvider {
        String getTitle();
    }
}
