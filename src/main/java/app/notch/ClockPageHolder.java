package app.notch;

import android.widget.TextClock;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One page of the digital clock pager: its TextClock.
 */
public final class ClockPageHolder extends RecyclerView.ViewHolder {
    public final TextClock textClock;

    public ClockPageHolder(TextClock textClock) {
        super(textClock);
        this.textClock = textClock;
    }
}
