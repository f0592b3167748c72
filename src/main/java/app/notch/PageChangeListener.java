package app.notch;

import android.view.View;

/** Told which page of the notch scroller is showing after each page change. */
public interface PageChangeListener {
    void onPageChanged(View page, int index);
}
