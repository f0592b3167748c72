/*
 * Stacks a month label, a DayStripView and a weekday label, and reports today's date to an
 * optional listener. The constructor reads size resources and sets the strip's text size, circle
 * radius and spacing before calling applySizes, then fills the labels and sizes them. The
 * visibility and attach callbacks call startUpdates or stopUpdates. These switch the strip's
 * attached flag and post or remove its refreshTask for the start of the next day. startUpdates
 * also refreshes the labels each time it runs, and setColor recolours the labels and the strip
 * together.
 */
package com.zentenix.notchscreenview.customClockViews;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import app.notch.ContextHelper;
import app.notch.DayStripView;
import app.notch.EventListener;
import app.notch.MultiActionAdapter;

public final class StandByCalender
extends LinearLayout
{
    public final TextView monthView;
    public final TextView weekdayView;
    public final DayStripView calendarView;
    /**
     * These are dimension resource ids, resolved to pixels in updateSizes.
     */
    public final int daySize;
    public final int monthSize;
    public String dayText;
    public String weekdayText;
    public String monthText;
    public EventListener dateListener;

    public StandByCalender(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dayText = "";
        this.weekdayText = "";
        this.monthText = "";

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        this.daySize = ContextHelper.getDimenAttr(context, attrs, "daySize", ContextHelper.getResId(context, "dimen", "_11sdp"));
        this.monthSize = ContextHelper.getDimenAttr(context, attrs, "mothSize", ContextHelper.getResId(context, "dimen", "_11sdp"));
        // These three values are only passed to the strip, so they stay local.
        int dateSize = ContextHelper.getDimenAttr(context, attrs, "dateSize", ContextHelper.getResId(context, "dimen", "_12sdp"));
        int circleRadius = ContextHelper.getDimenAttr(context, attrs, "calenderCircleRadius", ContextHelper.getResId(context, "dimen", "_12sdp"));
        int spacing = ContextHelper.getDimenAttr(context, attrs, "calenderSpacing", ContextHelper.getResId(context, "dimen", "_8sdp"));

        this.monthView = createTextView(context, "ios_semi_bold");
        this.calendarView = new DayStripView(context);
        this.weekdayView = createTextView(context, "ios_reg");
        this.addView(this.monthView);
        this.addView(this.calendarView);
        this.addView(this.weekdayView);

        DayStripView calendarView;
        (calendarView = this.calendarView).textSizeRes = dateSize;
        calendarView.radiusRes = circleRadius;
        calendarView.spacingRes = spacing;
        calendarView.applySizes();
        this.calendarView.swipeHelper = new MultiActionAdapter(this, 17);

        // The labels are filled first, and text sizes are applied after.
        this.updateDate();
        this.updateSizes();
    }

    /**
     * Builds the same white, wrap-content label as the analog calendar does, with font padding off
     * and the font resource named by key.
     */
    public static TextView createTextView(Context context, String key) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setIncludeFontPadding(false);
        view.setTypeface(ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", key)));
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public final void updateSizes() {
        float textSize = getResources().getDimension(this.monthSize) * 1.0F;
        this.monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textSize = getResources().getDimension(this.daySize) * 1.0F;
        this.weekdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Reapplies the strip's own sizes so they follow the same resource values.
        this.calendarView.applySizes();
    }

    public final void startUpdates() {
        DayStripView cv = this.calendarView;
        // Runs only when the strip is not already running and is in a window, so a second call
        // does not post refreshTask twice.
        if (!cv.attached && cv.isAttachedToWindow()) {
            cv.attached = true;
            // A fresh Calendar makes the strip draw from the current day.
            cv.calendar = Calendar.getInstance();
            cv.invalidate();
            // The delay from millisUntilNextDay makes refreshTask fire at the start of the next
            // day.
            cv.postDelayed(cv.refreshTask, DayStripView.millisUntilNextDay());
        }
        // Runs even when the strip was already running, so the labels are refreshed on every
        // start.
        this.updateDate();
    }

    public final void stopUpdates() {
        DayStripView cv = this.calendarView;
        cv.attached = false;
        // Clearing the flag and removing the pending task lets the next startUpdates arm the timer
        // again.
        cv.removeCallbacks(cv.refreshTask);
    }

    public final void updateDate() {
        LocalDate today = LocalDate.now();
        Context ctx = this.getContext();
        int monthNum = today.getMonthValue();
        // Month values 1–12 map to monthKeys indexes 0–11, so December (12) reads monthKeys[11].
        String monthStr = ctx.getString(ContextHelper.getResId(ctx, "string", ContextHelper.monthKeys[ContextHelper.clamp(monthNum, 1, 12) - 1]));

        int dayNum = today.getDayOfWeek().getValue();
        Context ctx2 = this.getContext();
        String weekdayStr = ctx2.getString(ContextHelper.getResId(ctx2, "string", ContextHelper.weekdayKeys[ContextHelper.clamp(dayNum, 1, 7) - 1]));

        this.monthView.setText((CharSequence) monthStr);
        this.weekdayView.setText((CharSequence) weekdayStr);
        // Example: the 9th, "Tuesday" and "January" give "09", "Tue" and "Jan". A name shorter
        // than three characters is kept whole.
        this.dayText = String.format(Locale.getDefault(), "%02d", today.getDayOfMonth());
        this.weekdayText = weekdayStr.length() >= 3 ? weekdayStr.substring(0, 3) : weekdayStr;
        this.monthText = monthStr.length() >= 3 ? monthStr.substring(0, 3) : monthStr;

        if (this.dateListener != null) {
            this.dateListener.onEvent(this.dayText, this.weekdayText, this.monthText);
        }
    }

    public EventListener getOnDateChanged() { return this.dateListener; }

    public void setOnDateChanged(EventListener listener) {
        this.dateListener = listener;
        // Replays the current values at once. This is skipped only while dayText is still empty.
        if (listener != null && !this.dayText.isEmpty()) {
            listener.onEvent(this.dayText, this.weekdayText, this.monthText);
        }
    }

    public void setTheUnfoldChanger(boolean unfolded) {
        // The flag is unused, and the label and strip sizes are re-read from their resource ids.
        this.updateSizes();
    }

    public void setColor(int color) {
        this.monthView.setTextColor(color);
        this.weekdayView.setTextColor(color);
        DayStripView strip = this.calendarView;
        // The highlight circle uses the same colour as the labels.
        strip.todayColor = color;
        strip.circlePaint.setColor(color);
        // Dark text on a white highlight, white text otherwise
        int textColor = strip.todayColor == Color.WHITE ? Color.BLACK : Color.WHITE;
        strip.textPaint.setColor(textColor);
        strip.invalidate();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Returns early while calendarView is still unassigned or the view is not in a window.
        if (this.calendarView == null || !this.isAttachedToWindow()) return;

        // Starts updates only when the view is shown and the window is visible (0 is
        // View.VISIBLE). Any other state stops them.
        if (this.isShown() && this.getWindowVisibility() == 0) {
            this.startUpdates();
        } else {
            this.stopUpdates();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.calendarView == null || !this.isAttachedToWindow()) return;

        if (visibility == View.VISIBLE && this.isShown()) {
            this.startUpdates();
        } else {
            this.stopUpdates();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts updates right away if the view is already shown when it is attached.
        if (this.isShown()) this.startUpdates();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the strip's pending task before the view detaches.
        this.stopUpdates();
        super.onDetachedFromWindow();
    }
}
