package app.notch;

import android.app.Activity;
import android.widget.FrameLayout;

/** The Xiaomi personalization page's rows act on this: its activity, page container and persistence. */
public final class XiaomiLabPage {
    public final Activity activity;
    public final FrameLayout container;
    /** The page was opened as persistent; the island hider then opens with extra arguments. */
    public final boolean enabled;

    public XiaomiLabPage(Activity activity, FrameLayout container, boolean enabled) {
        this.activity = activity;
        this.container = container;
        this.enabled = enabled;
    }
}
