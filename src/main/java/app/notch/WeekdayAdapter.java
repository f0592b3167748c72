/*
 * Supplies weekday column headers, one cell per day, starting at a chosen first day and wrapping
 * past the last day back to day 1. Each cell shows the narrow day name in the view's locale, with
 * a content description built from the long name.
 */
package app.notch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.Calendar;
import java.util.Locale;

public final class WeekdayAdapter extends BaseAdapter {
    public final Calendar state = CalendarUtils.calendarOf(null);
    /**
     * Calendar field 7 is DAY_OF_WEEK, whose maximum is 7 for a Gregorian calendar.
     */
    public final int dayCount = state.getMaximum(7);
    public final int firstDayOfWeek;

    public WeekdayAdapter() {
        this.firstDayOfWeek = this.state.getFirstDayOfWeek();
    }

    public WeekdayAdapter(int i) {
        this.firstDayOfWeek = i;
    }

    @Override
    public final int getCount() {
        return this.dayCount;
    }

    @Override
    public final Object getItem(int i) {
        if (i >= this.dayCount) {
            return null;
        }
        // Day values run from 1 to dayCount. Example: firstDayOfWeek 2 and position 6 give 8,
        // which wraps to 1.
        int i2 = i + this.firstDayOfWeek;
        int i3 = this.dayCount;
        return i2 > i3 ? Integer.valueOf(i2 - i3) : Integer.valueOf(i2);
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) view;
        // A recycled cell is reused; only a null convertView inflates a new one.
        if (view == null) {
            textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day_of_week, viewGroup, false);
        }
        int i2 = i + this.firstDayOfWeek;
        int i3 = this.dayCount;
        if (i2 > i3) {
            i2 -= i3;
        }
        Object[] objArr = new Object[1];
        Calendar calendar = this.state;
        // The shared calendar is reset to this cell's day before both name lookups. Style 4 is the
        // narrow format and style 2 the long one.
        calendar.set(7, i2);
        textView.setText(calendar.getDisplayName(7, 4, textView.getResources().getConfiguration().locale));
        String string = viewGroup.getContext().getString(R.string.mtrl_picker_day_of_week_column_header);
        objArr[0] = calendar.getDisplayName(7, 2, Locale.getDefault());
        textView.setContentDescription(String.format(string, objArr));
        return textView;
    }
}
