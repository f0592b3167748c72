package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * End icon of a dropdown text field: a tap on the field opens or closes its list, and the icon is
 * checked (faded in) while the list is open.
 */
public final class TapDetector {
    public final AutoCompleteTextView dropdownView;
    public final View iconView;
    public final ValueAnimator fadeIn;
    public final ValueAnimator fadeOut;
    public boolean checked;
    /** The list was just opened or closed; a tap within 300 ms of that does not toggle it again. */
    public boolean active;
    public long lastTapTime = Long.MAX_VALUE;

    public TapDetector(AutoCompleteTextView dropdownView, View iconView) {
        this.dropdownView = dropdownView;
        this.iconView = iconView;
        this.fadeIn = fade(0.0f, 1.0f, 67L);
        this.fadeOut = fade(1.0f, 0.0f, 50L);
    }

    private ValueAnimator fade(float from, float to, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new AnimationUpdateListener(this, 9));
        return animator;
    }

    /** Opens the list when closed and closes it when open, unless it was just changed. */
    public void registerTap() {
        if (dropdownView == null) {
            return;
        }
        long interval = System.currentTimeMillis() - lastTapTime;
        if (interval < 0L || interval > 300L) {
            active = false;
        }
        if (active) {
            active = false;
            return;
        }
        onPopupStateChanged(!checked);
        if (checked) {
            dropdownView.requestFocus();
            dropdownView.showDropDown();
        } else {
            dropdownView.dismissDropDown();
        }
    }

    /** Checks or unchecks the icon, fading it to match. */
    public void onPopupStateChanged(boolean showing) {
        if (checked == showing) {
            return;
        }
        checked = showing;
        fadeIn.cancel();
        fadeOut.cancel();
        (showing ? fadeIn : fadeOut).start();
    }
}
