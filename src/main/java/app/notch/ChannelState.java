package app.notch;

import android.content.res.Resources;

import com.telrevia.cook.R;

/**
 * The pixel ranges the notification text size settings scale between: title, subtext and action
 * button text, and the preview card height they give together. A setting of 100 percent (the
 * default) gives the maximum, 0 the minimum.
 */
public final class ChannelState {
    public final int titleMin;
    public final int titleMax;
    public final int subMin;
    public final int subMax;
    public final int buttonMin;
    public final int buttonMax;
    public final int minHeight;
    public final int maxHeight;

    public ChannelState(Resources resources) {
        this.titleMin = resources.getDimensionPixelSize(R.dimen._11sdp);
        this.titleMax = resources.getDimensionPixelSize(R.dimen._15sdp);
        this.subMin = resources.getDimensionPixelSize(R.dimen._10sdp);
        this.subMax = resources.getDimensionPixelSize(R.dimen._13sdp);
        this.buttonMin = resources.getDimensionPixelSize(R.dimen._9sdp);
        this.buttonMax = resources.getDimensionPixelSize(R.dimen._12sdp);
        this.minHeight = resources.getDimensionPixelSize(R.dimen._95sdp);
        this.maxHeight = resources.getDimensionPixelSize(R.dimen._120sdp);
    }

    /**
     * The size at percent of the way from min to max, with percent clamped to 0..100. For example,
     * 50 between 20 and 30 gives 25.
     */
    public static int scaled(int percent, int min, int max) {
        int clamped = Math.max(0, Math.min(100, percent));
        return Math.round(min + (max - min) * (clamped / 100.0f));
    }
}
