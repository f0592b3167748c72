/*
 * Lays out one month as a grid of day cells. Each position is a cell: cells before the month's
 * first day and after its last day are blank, and the positions in between map to day numbers.
 * getFirstDayOffset gives the count of blank leading cells, and getItem, getLastDayPosition and
 * getView all measure from it.
 */
package app.notch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.Calendar;

public final class CalendarMonthAdapter extends BaseAdapter {
   public final CalendarModel calendarModel;
   public final CalendarConstraints constraints;
   public NotchBinding dayStyler;
   public static final int maxWeekRows = CalendarUtils.getCalendar(null).getMaximum(4);
   /**
    * The cell count is the maximum DAY_OF_WEEK (field 7) plus the maximum DAY_OF_MONTH (field 5)
    * minus one. For a Gregorian calendar that is 7 + 31 - 1 = 37, enough for a 31-day month that
    * starts in the last column (offset 6, last position 36).
    */
   public static final int totalCells = (CalendarUtils.getCalendar(null).getMaximum(7) + CalendarUtils.getCalendar(null).getMaximum(5)) - 1;

   public CalendarMonthAdapter(CalendarModel calendarModel, CalendarConstraints constraints) {
      this.calendarModel = calendarModel;
      this.constraints = constraints;
      // Always throws a NullPointerException.
      throw null;
   }

   public int getFirstDayOffset() {
      Calendar calendar = this.calendarModel.calendar;
      int i = this.constraints.firstDayOfWeek;
      // Counts the distance from the week's first day to the model calendar's DAY_OF_WEEK and adds
      // daysInWeek when that distance is negative. A constraints value of zero or less falls back
      // to the calendar's own first day. With daysInWeek 7, DAY_OF_WEEK 2 and first day 3, the
      // result is -1 + 7 = 6.
      return (calendar.get(7) - (i <= 0 ? calendar.getFirstDayOfWeek() : i)) < 0 ? calendar.get(7) - (i <= 0 ? calendar.getFirstDayOfWeek() : i) + this.calendarModel.daysInWeek : calendar.get(7) - (i <= 0 ? calendar.getFirstDayOfWeek() : i);
   }

   public Long getItem(int i) {
      if (i >= getFirstDayOffset() && i <= getLastDayPosition()) {
         // Maps a position to a 1-based day: with offset 3, position 5 gives day 3.
         int firstDayOffset = (i - getFirstDayOffset()) + 1;
         Calendar calendar = CalendarUtils.copyCalendar(this.calendarModel.calendar);
         calendar.set(5, firstDayOffset);
         return calendar.getTimeInMillis();
      }
      return null;
   }

   public int getLastDayPosition() {
      return (getFirstDayOffset() + this.calendarModel.daysInMonth) - 1;
   }

   public int getCount() {
      return totalCells;
   }

   public long getItemId(int i) {
      // Positions in one row share an id: with daysInWeek 7, positions 7 to 13 all give 1.
      return i / this.calendarModel.daysInWeek;
   }

   public boolean hasStableIds() {
      return true;
   }

   @Override // android.widget.Adapter
   public View getView(int i, View view, ViewGroup viewGroup) {
      Context context = viewGroup.getContext();
      // The styler is created from the parent's context on the first getView call only.
      if (this.dayStyler == null) {
         this.dayStyler = new NotchBinding(context);
      }
      TextView textView = (TextView) view;
      if (view == null) {
         textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day, viewGroup, false);
      }
      int firstDayOffset = i - getFirstDayOffset();
      // Out-of-month cells are hidden with GONE (8) and disabled. In-month cells show their day
      // number in the resources' locale and carry the model as a tag.
      if (firstDayOffset < 0 || firstDayOffset >= this.calendarModel.daysInMonth) {
         textView.setVisibility(8);
         textView.setEnabled(false);
      } else {
         int i2 = firstDayOffset + 1;
         textView.setTag(this.calendarModel);
         textView.setText(String.format(textView.getResources().getConfiguration().locale, "%d", Integer.valueOf(i2)));
         textView.setVisibility(0);
         textView.setEnabled(true);
      }
      if (getItem(i) != null && textView != null) {
         textView.getContext();
         CalendarUtils.todayCalendar().getTimeInMillis();
         // Always throws once a cell with a date is reached.
         throw null;
      }
      return textView;
   }
}
