/*
 * A radio button that can tint its button with colors taken from the theme. The tint list is built
 * lazily from three theme color attributes and cached. setUseMaterialThemeColors installs it or
 * clears the tint, and onAttachedToWindow reapplies it when the flag is on but no tint is set.
 */
package app.notch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.telrevia.cook.R;

public final class MaterialThemeTintView extends AppCompatRadioButton {
    /**
     * Four state sets, each paired by index with one entry of the color array built below.
     */
    public static final int[][] ENABLED_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialThemeTintView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Built once and cached, so theme changes after the first call do not reach it. Entry 0
     * combines the surface color with the activated color at full alpha. Entry 1 combines the
     * surface color with the on-surface color at 0.54 alpha, and entries 2 and 3 at 0.38 alpha.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int resolveViewColor = CookUiHelper.resolveViewColorAttr(this, R.attr.colorControlActivated);
            int resolveViewColor2 = CookUiHelper.resolveViewColorAttr(this, R.attr.colorOnSurface);
            int resolveViewColor3 = CookUiHelper.resolveViewColorAttr(this, R.attr.colorSurface);
            int[] iArr = new int[4];
            iArr[0] = CookUiHelper.blendColorAlpha(resolveViewColor3, 1.0f, resolveViewColor);
            iArr[1] = CookUiHelper.blendColorAlpha(resolveViewColor3, 0.54f, resolveViewColor2);
            iArr[2] = CookUiHelper.blendColorAlpha(resolveViewColor3, 0.38f, resolveViewColor2);
            iArr[3] = CookUiHelper.blendColorAlpha(resolveViewColor3, 0.38f, resolveViewColor2);
            this.tintList = new ColorStateList(ENABLED_STATES, iArr);
        }
        return this.tintList;
    }

    @Override // android.widget.TextView, android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies only when the flag is on and the button currently has no tint list, which
        // covers a tint lost while detached.
        if (this.useMaterialThemeColors && CompoundButtonTintHelper.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        if (z) {
            CompoundButtonTintHelper.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonTintHelper.setButtonTintList(this, null);
        }
    }
}
