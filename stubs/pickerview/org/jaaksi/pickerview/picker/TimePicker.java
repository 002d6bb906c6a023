// Stand-in for jaaksi pickerview's TimePicker: one wheel per field picked by the type bits (1 year, 2 month, 4 day, 8 hour, 16 minute), limited to the range set.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.adapter.WheelAdapter;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePicker extends BasePicker {
    public static final int TYPE_YEAR = 1, TYPE_MONTH = 2, TYPE_DAY = 4, TYPE_HOUR = 8, TYPE_MINUTE = 16;
    private static final int[] TYPES = {TYPE_YEAR, TYPE_MONTH, TYPE_DAY, TYPE_HOUR, TYPE_MINUTE};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    public interface Formatter {
        CharSequence format(TimePicker picker, int type, int position, long num);
    }

    /** Shows the number itself (months 1-12). */
    public static class DefaultFormatter implements Formatter {
        @Override
        public CharSequence format(TimePicker picker, int type, int position, long num) {
            return String.valueOf(num);
        }
    }

    private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance(), sel = Calendar.getInstance();
    private final PickerView[] wheels = new PickerView[FIELDS.length];
    private final int[] low = new int[FIELDS.length];
    private final OnTimeSelectListener listener;
    private final Formatter formatter;

    private TimePicker(Builder builder) {
        super(builder.context, builder.interceptor);
        listener = builder.listener;
        formatter = builder.formatter;
        start.setTimeInMillis(builder.startMillis);
        if (!builder.containsStart) start.add(Calendar.DAY_OF_MONTH, 1);
        end.setTimeInMillis(builder.endMillis);
        sel.setTimeInMillis(start.getTimeInMillis());
        for (int i = 0; i < FIELDS.length; i++) {
            if ((builder.type & TYPES[i]) == 0) continue;
            final int column = i;
            wheels[i] = addWheel(TYPES[i]);
            wheels[i].setOnSelectedListener(new PickerView.OnSelectedListener() {
                @Override
                public void onSelected(PickerView view, int position) {
                    set(FIELDS[column], low[column] + position);
                    refresh(column + 1);
                }
            });
        }
        refresh(0);
        createDialog();
    }

    @Override
    public void onConfirm() {
        if (listener != null) listener.onTimeSelect(this, sel.getTime());
    }

    /** Recomputes the ranges of the columns from column on and keeps the selection inside them. */
    private void refresh(int from) {
        for (int i = from; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = sameAbove(start, i) ? start.get(field) : sel.getActualMinimum(field);
            int max = sameAbove(end, i) ? end.get(field) : sel.getActualMaximum(field);
            set(field, Math.max(min, Math.min(max, sel.get(field))));
            low[i] = min;
            if (wheels[i] != null) {
                wheels[i].setAdapter(new Values(i, min, max));
                wheels[i].setSelectedPosition(sel.get(field) - min);
            }
        }
    }

    private boolean sameAbove(Calendar bound, int column) {
        for (int j = 0; j < column; j++) {
            if (sel.get(FIELDS[j]) != bound.get(FIELDS[j])) return false;
        }
        return true;
    }

    /** Sets a field without the day of month spilling into the next month. */
    private void set(int field, int value) {
        int day = sel.get(Calendar.DAY_OF_MONTH);
        sel.set(Calendar.DAY_OF_MONTH, 1);
        sel.set(field, value);
        if (field != Calendar.DAY_OF_MONTH) {
            sel.set(Calendar.DAY_OF_MONTH, Math.min(day, sel.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
    }

    private class Values implements WheelAdapter<CharSequence> {
        private final int column, min, max;

        Values(int column, int min, int max) {
            this.column = column;
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemCount() {
            return max - min + 1;
        }

        @Override
        public CharSequence getItem(int position) {
            long num = min + position + (FIELDS[column] == Calendar.MONTH ? 1 : 0);
            return formatter.format(TimePicker.this, TYPES[column], position, num);
        }
    }

    public static class Builder {
        private final Context context;
        private final int type;
        private final OnTimeSelectListener listener;
        private long startMillis = System.currentTimeMillis(), endMillis = startMillis;
        private boolean containsStart = true;
        private Interceptor interceptor;
        private Formatter formatter = new DefaultFormatter();

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            this.context = context;
            this.type = type;
            this.listener = listener;
        }

        public Builder setRangDate(long startMillis, long endMillis) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            return this;
        }

        /** false makes the first selectable day the one after the start. */
        public Builder setContainsStarDate(boolean containsStart) {
            this.containsStart = containsStart;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public TimePicker create() {
            return new TimePicker(this);
        }
    }
}
