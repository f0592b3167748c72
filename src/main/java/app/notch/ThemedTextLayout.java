package app.notch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The navigation effect section of the settings: a title and the frosted and liquid glass options,
 * the one in use marked.
 */
public final class ThemedTextLayout extends LinearLayout {
    public TextView titleView;
    public TextView frostedOption;
    public TextView liquidOption;

    public ThemedTextLayout(Context context) {
        super(context);
    }

    /** Marks the option of the stored navigation effect mode: 0 frosted, 1 liquid. */
    public void refresh() {
        int mode = AppSupport.getNavigationEffectMode(getContext());
        boolean dark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        styleOption(this.frostedOption, mode == 0, dark);
        styleOption(this.liquidOption, mode == 1, dark);
    }

    /** Called after the mode changed: the options follow it and the section redraws. */
    public void refreshTheme() {
        refresh();
        invalidate();
    }

    private void styleOption(TextView option, boolean selected, boolean dark) {
        if (option == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewHostFinder.dp(getContext(), 12));
        if (selected) {
            background.setColor(0xFF007AFF);
            option.setTextColor(0xFFFFFFFF);
        } else {
            background.setColor(dark ? 0x1FFFFFFF : 0x14000000);
            option.setTextColor(dark ? 0xFFFFFFFF : 0xFF000000);
        }
        option.setBackground(background);
        option.setSelected(selected);
    }
}
