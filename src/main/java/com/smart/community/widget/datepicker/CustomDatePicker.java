/*
 * Wraps the system DatePickerDialog, optionally followed by a TimePickerDialog. Range and options
 * are set through the constructor and setters before show. Each show builds a new dialog starting
 * at the given text clamped into [begin, end]. One Calendar carries the chosen date into the time
 * step. onDestroy closes a date dialog that is still open.
 */
package com.smart.community.widget.datepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date (and, with setCanShowPreciseTime(true), then a time) between begin and end on the
 * system picker dialogs, and hands the chosen time to the callback.
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context context;
    private final Callback callback;
    private final long begin;
    private final long end;
    private boolean cancelable = true;
    private boolean canShowPreciseTime;
    private boolean canShowAnim = true;
    private DatePickerDialog dialog;

    public CustomDatePicker(Context context, Callback callback, long begin, long end) {
        this.context = context;
        this.callback = callback;
        this.begin = begin;
        this.end = end;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
    }

    /** Wheels that wrap around: the system calendar has none, so nothing changes. */
    public void setScrollLoop(boolean scrollLoop) {
    }

    /** Whether the dialog slides in and out. */
    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    /** Opens on the given date text (clamped to the range). */
    public void show(String date) {
        final Calendar c = Calendar.getInstance();
        // The text is parsed with the pattern of the current mode. Text that does not parse gives
        // 0, which the clamp turns into begin for any begin from 0 up.
        c.setTimeInMillis(Math.max(begin, Math.min(end, DateFormatUtils.str2Long(date, canShowPreciseTime))));
        dialog = new DatePickerDialog(context, (DatePicker view, int year, int month, int day) -> {
            // Only the date fields change. The start value's hour, minute and seconds stay in a
            // date-only timestamp and become the time dialog's starting time.
            c.set(year, month, day);
            if (!canShowPreciseTime) {
                callback.onTimeSelected(c.getTimeInMillis());
                return;
            }
            // Opens on the start value's hour and minute in 24-hour form. The callback then gets
            // the picked date with the picked time.
            new TimePickerDialog(context, (v, hour, minute) -> {
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                callback.onTimeSelected(c.getTimeInMillis());
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        // The picker also keeps the user's choice within begin..end, not just the starting value.
        picker.setMinDate(begin);
        picker.setMaxDate(end);
        dialog.setCancelable(cancelable);
        if (!canShowAnim) {
            // Window animation 0 shows and hides the dialog without any animation.
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.show();
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
