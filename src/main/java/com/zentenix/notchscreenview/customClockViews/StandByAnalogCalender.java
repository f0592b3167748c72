/*
 * Shows the current month, day number and weekday as three stacked labels and keeps them current
 * across midnight while the view is shown. The constructor resolves size resources and fonts, adds
 * the labels, sizes them and fills them from today's date. The visibility and attach callbacks
 * call startUpdates or stopUpdates, which set the attached flag and post or remove
 * midnightUpdater. scheduleMidnightRefresh compares today with currentDate, redraws on a change,
 * and reposts midnightUpdater for the next local midnight while attached. updateDate hands a
 * two-digit day and a three-character weekday and month to dateListener.
 */
package com.zentenix.notchscreenview.customClockViews;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Locale;

import app.notch.ContextHelper;
import app.notch.DispatchRunnable;
import app.notch.EventListener;
import app.notch.MainThreadResultRunnable;

public final class StandByAnalogCalender
extends LinearLayout
{
    public final TextView monthView;
    public final TextView dateView;
    public final TextView dayView;
    /**
     * These are dimension resource ids rather than pixels. The setters below only store them, and
     * updateSizes turns them into pixel text sizes.
     */
    public int monthSize;
    public int dateSize;
    public int daySize;
    /**
     * Short forms kept for dateListener and replayed to a listener set later. They stay empty
     * until updateDate first runs.
     */
    public String dayOfMonthText;
    public String shortWeekday;
    public String shortMonth;
    public LocalDate currentDate;
    public EventListener dateListener;
    public final DispatchRunnable midnightUpdater;
    /**
     * True while a midnight refresh is scheduled, which keeps startUpdates from posting a second
     * time.
     */
    public boolean attached;

    public StandByAnalogCalender(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dayOfMonthText = "";
        this.shortWeekday = "";
        this.shortMonth = "";
        this.currentDate = LocalDate.now();
        this.midnightUpdater = new DispatchRunnable(this, 7);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        this.monthSize = ContextHelper.getDimenAttr(context, attrs, "analogCalenderMonth", ContextHelper.getResId(context, "dimen", "_19sdp"));
        this.dateSize = ContextHelper.getDimenAttr(context, attrs, "analogCalenderDate", ContextHelper.getResId(context, "dimen", "_60sdp"));
        this.daySize = ContextHelper.getDimenAttr(context, attrs, "analogCalenderDay", ContextHelper.getResId(context, "dimen", "_16sdp"));

        this.monthView = createTextView(context, "ios_semi_bold");
        this.dateView = createTextView(context, "ios_semi_bold");
        this.dayView = createTextView(context, "ios_medium");

        this.addView(this.monthView);
        this.addView(this.dateView);
        this.addView(this.dayView);

        this.updateSizes();
        this.updateDate(this.currentDate);
    }

    /**
     * Builds a white, wrap-content label in the font resource named by key, with font padding
     * turned off so the stacked labels sit tightly.
     */
    public static TextView createTextView(Context context, String key) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTypeface(ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", key)));
        view.setIncludeFontPadding(false);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public final void updateSizes() {
        float textSize = getResources().getDimension(this.monthSize) * 1.0F;
        this.monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textSize = getResources().getDimension(this.dateSize) * 1.0F;
        this.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textSize = getResources().getDimension(this.daySize) * 1.0F;
        this.dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The vertical padding is 5% of the date size in pixels. For example, a 200 px date gets
        // 10 px above and below.
        int padding = (int) (getResources().getDimensionPixelSize(this.dateSize) * 0.05F * 1.0F);
        this.dateView.setPadding(
                this.dateView.getPaddingLeft(),
                padding,
                this.dateView.getPaddingRight(),
                padding
        );
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Returns early while dateView is still unassigned or the view is not in a window, so
        // updates are never started while detached.
        if (this.dateView == null || !this.isAttachedToWindow()) return;

        // Updates run only when this view and all its ancestors are visible and the window is
        // visible (0 is View.VISIBLE). Any other state stops them.
        if (this.isShown() && this.getWindowVisibility() == 0) {
            this.startUpdates();
        } else {
            this.stopUpdates();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.dateView == null || !this.isAttachedToWindow()) return;

        if (visibility == View.VISIBLE && this.isShown()) {
            this.startUpdates();
        } else {
            this.stopUpdates();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts updates at once if the view is already shown when it is attached.
        if (this.isShown()) this.startUpdates();
    }

    @Override
    public final void onDetachedFromWindow() {
        this.stopUpdates();
        super.onDetachedFromWindow();
    }

    public final void startUpdates() {
        // Returns if updates are already running, so repeated visibility callbacks do not post
        // twice. It also returns if the view is not in a window.
        if (this.attached || !this.isAttachedToWindow()) return;
        this.attached = true;
        this.scheduleMidnightRefresh();
    }

    public final void stopUpdates() {
        this.attached = false;
        this.removeCallbacks(this.midnightUpdater);
        // Cancels any flip in progress and sets the rotation back to 0 so the date is not left
        // tilted.
        this.dateView.animate().cancel();
        this.dateView.setRotationX(0.0F);
    }

    public final void updateDate(LocalDate date) {
        int monthNum = date.getMonthValue();
        Context ctx = this.getContext();
        // Month values 1–12 map to indexes 0–11 of monthKeys, so March (3) reads monthKeys[2]. The
        // clamp keeps the index inside 0–11.
        String monthStr = ctx.getString(ContextHelper.getResId(ctx, "string", ContextHelper.monthKeys[ContextHelper.clamp(monthNum, 1, 12) - 1]));

        // getValue runs from Monday = 1 to Sunday = 7, so weekdayKeys[0] is the key for Monday.
        int dayNum = date.getDayOfWeek().getValue();
        Context ctx2 = this.getContext();
        String dayStr = ctx2.getString(ContextHelper.getResId(ctx2, "string", ContextHelper.weekdayKeys[ContextHelper.clamp(dayNum, 1, 7) - 1]));

        this.monthView.setText((CharSequence) monthStr);
        this.dayView.setText((CharSequence) dayStr);

        String dateStr = String.valueOf(date.getDayOfMonth());

        // Flip the day number when it changes while visible
        if (this.dateView.getText().length() != 0 && !this.dateView.getText().toString().equals(dateStr) && this.isShown()) {
            // An empty label (the first fill) or an unchanged number is set directly instead. The
            // pivot at top centre makes the 400 ms turn to 90° hinge on the top edge, and the new
            // number is handed to the end action.
            this.dateView.setPivotX(this.dateView.getWidth() / 2.0F);
            this.dateView.setPivotY(0.0F);
            this.dateView.animate()
                    .rotationX(90.0F)
                    .setDuration(400L)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new MainThreadResultRunnable(this.dateView, 3, dateStr))
                    .start();
        } else {
            this.dateView.setText((CharSequence) dateStr);
        }

        // Example: the 5th gives "05" and "Monday" gives "Mon". A name shorter than three
        // characters is kept whole.
        this.dayOfMonthText = String.format(Locale.getDefault(), "%02d", date.getDayOfMonth());
        this.shortWeekday = dayStr.length() >= 3 ? dayStr.substring(0, 3) : dayStr;
        this.shortMonth = monthStr.length() >= 3 ? monthStr.substring(0, 3) : monthStr;

        if (this.dateListener != null) {
            this.dateListener.onEvent(this.dayOfMonthText, this.shortWeekday, this.shortMonth);
        }
    }

    public final void scheduleMidnightRefresh() {
        LocalDate today = LocalDate.now();
        // Redraws only when the day has changed since the last check, then re-arms the timer
        // whenever the view is still attached.
        if (!today.equals(this.currentDate)) {
            this.currentDate = today;
            this.updateDate(today);
        }

        if (this.attached) {
            ZonedDateTime now = ZonedDateTime.now();
            // The next midnight is taken in the current zone. For example, at 23:59:30 the delay
            // is 30 000 ms.
            ZonedDateTime nextMidnight = now.toLocalDate().plusDays(1L).atStartOfDay(now.getZone());
            long ms = java.time.Duration.between(now, nextMidnight).toMillis();
            // Removing the callback first keeps at most one pending at a time.
            this.removeCallbacks(this.midnightUpdater);
            // Math.max keeps the delay at 1 ms or more.
            this.postDelayed(this.midnightUpdater, Math.max(1L, ms));
        }
    }

    public void setColor(int color) {
        this.monthView.setTextColor(color);
        this.dateView.setTextColor(color);
        this.dayView.setTextColor(color);
    }

    public int getDateSize() { return this.dateSize; }
    /**
     * Only stores the id. It takes effect on the next updateSizes or setTheUnfoldChanger call.
     */
    public void setDateSize(int size) { this.dateSize = size; }
    public int getDaySize() { return this.daySize; }
    public void setDaySize(int size) { this.daySize = size; }
    public int getMonthSize() { return this.monthSize; }
    public void setMonthSize(int size) { this.monthSize = size; }
    public EventListener getOnDateChanged() { return this.dateListener; }

    public void setOnDateChanged(EventListener listener) {
        this.dateListener = listener;
        // Replays the current values at once, so a listener set late does not wait for the next
        // date change.
        if (listener != null && !this.dayOfMonthText.isEmpty()) {
            listener.onEvent(this.dayOfMonthText, this.shortWeekday, this.shortMonth);
        }
    }

    public void setTheUnfoldChanger(boolean unfolded) {
        // The flag is unused, and the sizes are re-read from the stored resource ids.
        this.updateSizes();
    }

    public static final int zero = 0;
}
