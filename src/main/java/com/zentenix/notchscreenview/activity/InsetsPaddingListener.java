/*
 * Pads the view by the window insets of type mask 7 on every insets pass and returns the insets
 * unchanged for the rest of the dispatch.
 */
package com.zentenix.notchscreenview.activity;

import android.view.View;

import app.notch.WindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;

public final class InsetsPaddingListener implements WindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        Insets safe = insets.getInsets(7);
        view.setPadding(safe.left, safe.top, safe.right, safe.bottom);
        return insets;
    }
}
