/*
 * Applies slider positions to a palette's alpha, an animation duration or a notch margin
 * preference. Mode 1 and the default save in two places: in onProgressChanged when the user moves
 * the slider, and again in onStopTrackingTouch with the final progress. Mode 0 only reacts in
 * onProgressChanged. onStartTrackingTouch does nothing for any mode.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.telrevia.cook.R;

import java.util.Locale;
import androidx.core.graphics.ColorUtils;

/**
 * One listener class serves three kinds of slider, chosen by mode: 0 drives palette transparency
 * on a ColorPaletteFragment, 1 drives a ProgressController, and any other value drives a
 * NotchMarginSizer. target is cast per mode, so the mode and the target type must match or a
 * ClassCastException follows.
 */
public final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;

    public SeekBarListener3(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private final void updateBarFirst(SeekBar seekBar) {
    }

    private final void updateBarSecond(SeekBar seekBar) {
    }

    private final void updateBarThird(SeekBar seekBar) {
    }

    private final void updateBarFourth(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        switch (this.mode) {
            case 0:
                ColorPaletteFragment colorPaletteFragment = (ColorPaletteFragment) this.target;
                TextView textView = colorPaletteFragment.percentLabel;
                Locale locale = Locale.ENGLISH;
                // The label shows progress as a truncated percentage of 255: progress 128 gives
                // 12800 / 255 = 50.19, shown as 50%.
                textView.setText(((int) (((((double) i) * 100.0d) * 1.0d) / 255.0d)) + "%");
                // the slider shows transparency; turn it into an alpha value
                i = 255 - i;
                int childIndex = 0;
                // Only the alpha of each adapter color is replaced, so repeated moves set it
                // rather than compound it; progress 55 gives alpha 200 on every color.
                for (int colorIndex = 0; colorIndex < colorPaletteFragment.adapter.colors.length; colorIndex++) {
                    int original = colorPaletteFragment.adapter.colors[colorIndex];
                    int red = Color.red(original);
                    int green = Color.green(original);
                    int blue = Color.blue(original);
                    colorPaletteFragment.adapter.colors[colorIndex] = Color.argb(i, red, green, blue);
                }
                colorPaletteFragment.adapter.notifyDataSetChanged();
                while (childIndex < colorPaletteFragment.paletteContainer.getChildCount()) {
                    FrameLayout frameLayout = (FrameLayout) colorPaletteFragment.paletteContainer.getChildAt(childIndex);
                    ColorPanelView colorPanelView = (ColorPanelView) frameLayout.findViewById(R.id.cpv_color_panel_view);
                    ImageView imageView = (ImageView) frameLayout.findViewById(R.id.cpv_color_image_view);
                    // The first visit stores the panel's original border color in the frame's tag,
                    // so it can be restored later.
                    if (frameLayout.getTag() == null) {
                        frameLayout.setTag(Integer.valueOf(colorPanelView.getBorderColor()));
                    }
                    int color = colorPanelView.getColor();
                    color = Color.argb(i, Color.red(color), Color.green(color), Color.blue(color));
                    // At alpha 165 or less the border becomes fully opaque, because OR with
                    // 0xFF000000 sets the alpha byte. Above 165 the saved original border returns.
                    // Progress 100 gives alpha 155, so the border is opaque.
                    if (i <= 165) {
                        colorPanelView.setBorderColor(color | -16777216);
                    } else {
                        colorPanelView.setBorderColor(((Integer) frameLayout.getTag()).intValue());
                    }
                    // Only panels tagged Boolean TRUE get their image tinted: black at alpha 165
                    // or below, or when the color's luminance is at least 0.65, and white
                    // otherwise.
                    if (colorPanelView.getTag() != null && ((Boolean) colorPanelView.getTag()).booleanValue()) {
                        if (i <= 165) {
                            imageView.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
                        } else if (ColorUtils.calculateLuminance(color) >= 0.65d) {
                            imageView.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
                        } else {
                            imageView.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
                        }
                    }
                    colorPanelView.setColor(color);
                    childIndex++;
                }
                // The selected color takes the same alpha and keeps its RGB.
                colorPaletteFragment.selectedColor = Color.argb(i, Color.red(colorPaletteFragment.selectedColor), Color.green(colorPaletteFragment.selectedColor), Color.blue(colorPaletteFragment.selectedColor));
                return;
            case 1:
                // Progress 0..9 stands for 1..10 seconds.
                int level = i + 1;
                ProgressController slider = (ProgressController) this.target;
                if (slider.available) {
                    // The label updates whenever the controller is available, whatever the source
                    // of the change.
                    slider.durationText.setText(level + " \u79d2");
                }
                // Only user moves save, and only when the controller is neither disabled nor
                // continuous; a null BillingPrefs skips the save.
                if (fromUser && !slider.disabled && !slider.continuous) {
                    BillingPrefs animationPrefs = slider.billingPrefs;
                    if (animationPrefs != null) {
                        animationPrefs.setAnimationDuration(level);
                        return;
                    }
                    return;
                }
                return;
            default:
                NotchMarginSizer notchMarginSizer = (NotchMarginSizer) this.target;
                // Without an activity nothing happens, not even a preview update.
                Activity activity = (Activity) notchMarginSizer.host.listener;
                if (activity != null) {
                    if (fromUser) {
                        // If live alerts are not ready, the slider is resynced from preferences
                        // and the preview is not refreshed.
                        if (!ActivityPolicy.isLiveAlertsReady(activity)) {
                            notchMarginSizer.syncFromPrefs();
                            return;
                        } else {
                            ((SharedPreferences) notchMarginSizer.host.activeDialog).edit().putInt(notchMarginSizer.prefsKey(), i).apply();
                            NotchMarginSizer.pushGeometryUpdate();
                        }
                    }
                    // Changes made by code skip the save but still refresh the preview.
                    notchMarginSizer.updatePreview();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                ProgressController slider = (ProgressController) this.target;
                if (!slider.disabled && !slider.continuous) {
                    BillingPrefs animationPrefs = slider.billingPrefs;
                    if (animationPrefs != null) {
                        // Uses the same 1-based mapping as the progress callback: progress 4 saves
                        // 5.
                        animationPrefs.setAnimationDuration(seekBar.getProgress() + 1);
                        return;
                    }
                    return;
                }
                return;
            default:
                NotchMarginSizer notchMarginSizer = (NotchMarginSizer) this.target;
                Activity activity = (Activity) notchMarginSizer.host.listener;
                if (activity != null) {
                    // On release the final progress is saved without any fromUser check; if alerts
                    // are not ready, the slider is resynced instead.
                    if (!ActivityPolicy.isLiveAlertsReady(activity)) {
                        notchMarginSizer.syncFromPrefs();
                        return;
                    } else {
                        ((SharedPreferences) notchMarginSizer.host.activeDialog).edit().putInt(notchMarginSizer.prefsKey(), seekBar.getProgress()).apply();
                        NotchMarginSizer.pushGeometryUpdate();
                        return;
                    }
                }
                return;
        }
    }
}
