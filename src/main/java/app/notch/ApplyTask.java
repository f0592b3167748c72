package app.notch;

import com.telrevia.cook.R;

import java.util.concurrent.Callable;

/**
 * Builds an expanded card background off the main thread: the notch style picks the rounded
 * corners, then the background colour and the optional big-notch border. Kinds 0 and 1 are the
 * two views of a recording panel (PanelHolder: presenter view, then panel view), kind 2 the music
 * card (MusicSourceTask).
 */
public final class ApplyTask implements Callable {
    public final Object owner;
    public final int style;
    public final int color;
    public final boolean border;
    public final String borderColor;
    public final int kind;

    public ApplyTask(Object owner, int style, int color, boolean border, String borderColor, int kind) {
        this.owner = owner;
        this.style = style;
        this.color = color;
        this.border = border;
        this.borderColor = borderColor;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
            case 1:
                return NotchUtils.createCardBackground(((PanelHolder) owner).panel.host.service,
                        R.drawable.bg_black_notch_notification, style, color, border, borderColor);
            default:
                return NotchUtils.createCardBackground(((MusicSourceTask) owner).host.host.service,
                        R.drawable.bg_black_notch_notification, style, color, border, borderColor);
        }
    }
}
