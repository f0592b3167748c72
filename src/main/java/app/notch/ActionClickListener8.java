/*
 * Handles clicks for several unrelated screens, picking the work by the kind fixed at construction
 * and casting target and data to the types that branch expects. Kind 0 marks or confirms a palette
 * swatch, 1 flips a stored flag and relabels a text view, 2 runs a stored task and closes a
 * dialog, and 3 saves a palette choice and refreshes a settings panel. Any other kind hands a
 * prebuilt menu item to a window callback.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.telrevia.cook.R;
import androidx.appcompat.view.menu.ActionMenuItem;

public final class ActionClickListener8
    implements android.view.View.OnClickListener {
    /**
     * Any value other than 0 to 3, including the 4 set by the menu constructor, takes the menu
     * branch. Target and data must match that branch's casts, or the click throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object data;

    public ActionClickListener8(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    public ActionClickListener8(Object data, KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.data = data;
        this.target = target;
    }

    public ActionClickListener8(MenuPopupHelper helper) {
        this.kind = 4;
        this.target = helper;
        Context context = helper.view.getContext();
        CharSequence title = helper.title;
        // Menu item handed to the window callback when the view is clicked. The constructor
        // gives it the defaults: enabled, ctrl shortcut modifiers, no icon tint.
        ActionMenuItem item = new ActionMenuItem(context, 0, 0, 0, 0, title);
        this.data = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    ColorPaletteFragment target =
                        (ColorPaletteFragment) this.target;
                    // A true tag marks the swatch checked by an earlier click, so a second click
                    // on it applies the stored color and dismisses the fragment without touching
                    // the grid.
                    if (view.getTag() instanceof Boolean && (boolean) view.getTag()) {
                        ColorPaletteFragment.applySelectedColor(target, target.selectedColor);
                        target.dismiss();
                        return;
                    }

                    target.selectedColor = ((ColorPanelView) this.data)
                        .getColor();
                    PaletteAdapter adapter = target.adapter;
                    adapter.selectedIndex = -1;
                    adapter.notifyDataSetChanged();

                    for (int index = 0; index < target.paletteContainer.getChildCount(); index++) {
                        FrameLayout child =
                            (FrameLayout) target.paletteContainer.getChildAt(index);
                        ColorPanelView colorPanel =
                            (ColorPanelView)
                                child.findViewById(R.id.cpv_color_panel_view);
                        ImageView colorImage =
                            (ImageView) child.findViewById(R.id.cpv_color_image_view);
                        boolean selected = colorPanel == view;
                        colorImage.setImageResource(
                            selected ? R.drawable.cpv_preset_checked : 0);
                        // The alpha test sits outside the selected check, so any swatch with alpha
                        // 165 or less gets the opaque black tint. A selected swatch with luminance
                        // 0.65 or more, such as white, gets it too.
                        if ((selected
                                && ColorUtils.calculateLuminance(colorPanel.getColor()) >= 0.65d)
                            || Color.alpha(colorPanel.getColor()) <= 165) {
                            colorImage.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
                        } else {
                            colorImage.setColorFilter((android.graphics.ColorFilter) null);
                        }

                        // Only the clicked panel gets a true tag, so the next click on it takes
                        // the confirm branch above.
                        colorPanel.setTag(selected);
                    }

                    return;
                }
            case 1:
                {
                    BillingPrefs source = (BillingPrefs) this.data;
                    // Writes the opposite of the current state, then labels the view from
                    // isEnabled() as read after the edit.
                    source.prefs.edit()
                        .putBoolean("enabled", !source.isEnabled())
                        .apply();
                    ((TextView) this.target).setText(
                        source.isEnabled() ? "已开启" : "已关闭");
                    return;
                }
            case 2:
                {
                    ((Runnable) ((AuthorityNode) this.data).third).run();
                    ((Dialog) this.target).dismiss();
                    return;
                }
            case 3:
                {
                    // Saves the normalized palette string first, then redraws the ticks and the
                    // theme in that order.
                    SiriAiSettingsPanel target = (SiriAiSettingsPanel) this.target;
                    SiriSettings.getSiriPreferences(target.activity)
                        .edit()
                        .putString(
                            "edge_palette",
                            SiriSettings.normalizePalette((String) this.data))
                        .apply();
                    target.updatePaletteTicks();
                    target.refreshTheme();
                    return;
                }
            default:
            {
                MenuPopupHelper menuPopupPresenter2 = (MenuPopupHelper) this.target;
                Window.Callback callback = menuPopupPresenter2.callback;
                // A missing callback or disabled dispatch drops the click; otherwise the item
                // built in the constructor goes out with feature id 0.
                if (callback == null || !menuPopupPresenter2.dispatchEnabled) {
                    return;
                }
                callback.onMenuItemSelected(0, (ActionMenuItem) this.data);
            }
        }
    }
}
