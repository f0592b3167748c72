package app.notch;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Keeps an edge-to-edge bottom sheet clear of the status bar: while the sheet's top is under the
 * status bar it gets that much top padding and status bar icons that suit the sheet's colour;
 * lower down the padding goes and the window's own icon style comes back.
 */
public final class EdgeCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final WindowInsetsCompat insets;
    /** Whether the sheet's background is light; null when it cannot be told. */
    public final Boolean lightSheet;
    public Window window;
    public boolean lightStatusBar;

    public EdgeCallback(View sheet, WindowInsetsCompat insets) {
        this.insets = insets;
        ColorStateList tint = ViewCompat.getBackgroundTintList(sheet);
        if (tint != null) {
            lightSheet = isLight(tint.getDefaultColor());
        } else if (sheet.getBackground() instanceof ColorDrawable) {
            lightSheet = isLight(((ColorDrawable) sheet.getBackground()).getColor());
        } else {
            lightSheet = null;
        }
    }

    private static boolean isLight(int color) {
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    public final void setWindow(Window window) {
        if (this.window == window) {
            return;
        }
        this.window = window;
        if (window != null) {
            lightStatusBar = WindowCompat.getInsetsController(window, window.getDecorView()).isAppearanceLightStatusBars();
        }
    }

    @Override
    public void onStateChanged(@NonNull View sheet, int newState) {
        setPaddingForPosition(sheet);
    }

    @Override
    public void onSlide(@NonNull View sheet, float slideOffset) {
        setPaddingForPosition(sheet);
    }

    private void setPaddingForPosition(View sheet) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        if (sheet.getTop() < top) {
            if (window != null) {
                WindowCompat.getInsetsController(window, window.getDecorView())
                        .setAppearanceLightStatusBars(lightSheet == null ? lightStatusBar : lightSheet);
            }
            sheet.setPadding(sheet.getPaddingLeft(), top - sheet.getTop(), sheet.getPaddingRight(), sheet.getPaddingBottom());
        } else if (sheet.getTop() != 0) {
            if (window != null) {
                WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
            }
            sheet.setPadding(sheet.getPaddingLeft(), 0, sheet.getPaddingRight(), sheet.getPaddingBottom());
        }
    }
}
