/*
 * Feeds a RecyclerView three TextClock pages, each drawn in one of the digital clock's fonts
 * relative to its selected index. Pages are built once as full-size, centred, single-line clocks.
 * updateClockView restyles them both on bind and when they reattach to the window, so a changed
 * selection, color or size set shows up when a page returns. Fonts load lazily into the clock's
 * shared typeface array and are reused after that.
 */
package app.notch;

import android.view.Gravity;
import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextClock;

import androidx.core.widget.AutoSizeableTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customClockViews.DigitalClock;

public final class ClockPageAdapter extends RecyclerView.Adapter<ClockPageHolder> {
    public final DigitalClock clock;

    public ClockPageAdapter(DigitalClock clockView) {
        clock = clockView;
    }

    @Override
    public int getItemCount() {
        // Three pages hold the selected font and one neighbour on each side, since positions 0, 1
        // and 2 map to offsets -1, 0 and +1 in updateClockView.
        return 3;
    }

    @Override
    public final ClockPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextClock clockView = new TextClock(parent.getContext());
        // -1 in both dimensions is MATCH_PARENT, so the clock fills its page.
        clockView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        clockView.setGravity(Gravity.CENTER);
        clockView.setFormat12Hour("hh:mm");
        clockView.setFormat24Hour("HH:mm");
        clockView.setMaxLines(1);
        clockView.setIncludeFontPadding(false);
        // The view keeps no saved instance state, so a recycled page takes its look only from
        // updateClockView.
        clockView.setSaveEnabled(false);
        return new ClockPageHolder(clockView);
    }

    @Override
    public final void onBindViewHolder(ClockPageHolder holder, int position) {
        updateClockView(holder, position);
    }

    @Override
    public final void onViewAttachedToWindow(ClockPageHolder view) {
        // A holder reattached without rebinding is restyled here; -1 means it currently has no
        // adapter position and is skipped.
        int p = view.getBindingAdapterPosition();
        if (p != -1) {
            updateClockView(view, p);
        }
    }

    public final void updateClockView(ClockPageHolder holder, int position) {
        // Example: with selectedIndex 0, position 0 gives floorMod(-1, 4) = 3 and position 2 gives
        // 1. floorMod keeps the index in 0..3 where % would yield -1.
        int index = Math.floorMod((position + clock.selectedIndex) - 1, 4);
        Typeface[] typefaces = clock.typefaces;
        // Each font is resolved once into the clock's shared array, by the name at the same index
        // in fontNames.
        if (typefaces[index] == null) {
            Context context = clock.getContext();
            typefaces[index] = ResourcesCompat.getFont(context, ContextHelper.getResId(context, "font", DigitalClock.fontNames[index]));
        }
        TextClock clockView = holder.textClock;
        clockView.setTypeface(typefaces[index]);
        clockView.setTextColor(clock.clockColor);

        // From API 27 TextView offers preset auto-size directly. Below that, it is used only if
        // the view implements AutoSizeableTextView; otherwise the text keeps a fixed size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            clockView.setAutoSizeTextTypeUniformWithPresetSizes(clock.sizes, 0);
        } else if (clockView instanceof AutoSizeableTextView) {
            ((AutoSizeableTextView) clockView).setAutoSizeTextTypeUniformWithPresetSizes(clock.sizes, 0);
        }

        // Trim the font padding so the digits' bounds fill the view vertically.
        Paint.FontMetricsInt fontMetrics = clockView.getPaint().getFontMetricsInt();
        // Example: if the digits' bounds top is -70 and the ascent is -90, the top padding is
        // -(-70 - -90) = -20, which pulls the text up by 20 pixels. The bottom works the same way
        // with descent.
        Rect textBounds = new Rect();
        clockView.getPaint().getTextBounds("00:00", 0, 5, textBounds);
        clockView.setPadding(
                clockView.getPaddingLeft(),
                -(textBounds.top - fontMetrics.ascent),
                clockView.getPaddingRight(),
                -(fontMetrics.descent - textBounds.bottom)
        );
    }
}
